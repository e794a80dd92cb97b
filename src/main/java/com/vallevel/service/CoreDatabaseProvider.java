/*
 * Content provider that routes each request to one of several database components, chosen by the
 * first path segment of the request URI. On creation it parses a service configuration resource
 * named by the subclass, builds a CoreDatabaseHelper for the configured database name, opens every
 * declared database component and every component exposed by declared provider components against
 * that helper, and registers each under its provider id. The helper then migrates the database
 * using the map from opened components to their configuration entries. query, insert, update,
 * delete, bulkInsert and applyBatch throw IllegalStateException until init has run, then look up
 * the component and delegate to it.
 */
package com.vallevel.service;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.vallevel.app.CoreConfig;
import com.vallevel.service.impl.BAbstractDatabaseComponent;
import com.vallevel.tools.systrace.SqlTools;
import com.vallevel.tools.systrace.StackTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CoreDatabaseProvider extends 	ContentProvider {

	private static final String TAG = "CoreDatabaseProvider - ";

	private static boolean LOCAL_DEBUG = CoreConfig.DEBUG && false;
	/**
	 * Set at the start of init, before any configuration is read, so a second init call returns at
	 * once; every data method checks it before routing.
	 */
	private boolean mInitialized;

	/**
	 * Maps a provider id, the first URI path segment, to the component serving it; a later
	 * component with the same id replaces an earlier one.
	 */
	private HashMap<String, IDatabaseComponent> mComponents;

	private CoreDatabaseHelper mOpenHelper;

	/**
	 * Resource id of the service configuration that init passes to
	 * DeviceServiceParserConfig.loadAndParse.
	 */
	protected abstract int getServiceFactoryResId();

	@Override
	public boolean onCreate() {
		if (LOCAL_DEBUG) {
			Log.d(CoreConfig.LOG_TAG, TAG + "onCreate");
		}
		init(getServiceFactoryResId());
		// Reports success whatever happened in init; configuration problems there are only logged.
		return true;
	}

	private void init(int serviceFactoryResId) {
		if (mInitialized) {
			if (LOCAL_DEBUG) {
				Log.d(CoreConfig.LOG_TAG, TAG + "init already initialised");
			}
			return;
		}
		mInitialized = true;
		if (LOCAL_DEBUG) {
			Log.d(CoreConfig.LOG_TAG, TAG + "init");
		}

		// Authorities are initialised from the context before any component is created or opened.
		BAbstractDatabaseComponent.initProviderAuthorities(getContext());

		// Create an id-content provider map
		// id is used in URI to identify a component (update, query, delete ...)
		DeviceServiceParserConfig serviceParserConfig = new DeviceServiceParserConfig();
		HashMap<IDatabaseComponent, ServiceParserConfig$TDatabaseComponentClass> componentsMap = new HashMap<IDatabaseComponent, ServiceParserConfig$TDatabaseComponentClass>();
		serviceParserConfig.loadAndParse(getContext().getResources(),
				serviceFactoryResId);

		List<ServiceParserConfig$TDatabaseComponentClass> compClassList = serviceParserConfig
				.getDatabaseComponents();
		List<ServiceParserConfig$TDatabaseComponentClass> dbCompClassList = serviceParserConfig
				.getDatabases();

		// With neither databases nor provider components configured, no helper and no component
		// map are built.
		if ((compClassList == null || compClassList.isEmpty())
				&& (dbCompClassList == null || dbCompClassList.isEmpty())) {
			return;
		}

		// Use to initialize database connection
		String dbName = serviceParserConfig.getDatabaseName();
		// Without a database name init stops here, before any component is opened.
		if (!TextUtils.isEmpty(dbName)) {
			mOpenHelper = new CoreDatabaseHelper(getContext(), dbName);
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "init, no database name.");
			return;
		}
		mComponents = new HashMap<String, IDatabaseComponent>(
				compClassList.size());

		// First open the database components declared as databases
		for (ServiceParserConfig$TDatabaseComponentClass compClass : dbCompClassList) {
			IDatabaseComponent databaseComponent = DeviceService
					.createDatabaseComponent(compClass._class);
			openContentProvider(componentsMap, compClass, databaseComponent);
		}

		for (ServiceParserConfig$TDatabaseComponentClass compClass : compClassList) {
			IDatabaseProviderComponent databaseProviderComponent = DeviceService
					.createDatabaseProviderComponent(compClass._class);
			// A provider component may expose several database components; each is opened and
			// registered under its own provider id, all mapped to the same configuration entry.
			if (databaseProviderComponent != null) {
				List<IDatabaseComponent> databaseComponents = databaseProviderComponent
						.getDatabaseComponents();
				if (databaseComponents != null) {
					for (IDatabaseComponent databaseComponent : databaseComponents) {
						openContentProvider(componentsMap, compClass, databaseComponent);
					}
				} else {
					Log.e(CoreConfig.LOG_TAG, TAG + "init, the component : "
							+ compClass + " have no IDatabaseComponent interface");
					
				}
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "init, impossible to create the component : "
						+ compClass);
			}
		}
		// Migration runs once, after every component has been opened with the helper.
		mOpenHelper.migrateDatabase(componentsMap);
	}

	protected void openContentProvider(
			Map<IDatabaseComponent, ServiceParserConfig$TDatabaseComponentClass> componentsMap,
			ServiceParserConfig$TDatabaseComponentClass compClass, IDatabaseComponent databaseComponent) {
		// A null component from a failed factory call is logged and left out of both maps.
		if (databaseComponent != null) {
			// Get the componentId (used in URI)
			String id = databaseComponent.getProviderId();
			if (LOCAL_DEBUG) {
				Log.d(CoreConfig.LOG_TAG, TAG + "onCreate, new providerId = " + id);
			}
			// Give the component the database
			databaseComponent.open(getContext(), mOpenHelper);
			componentsMap.put(databaseComponent, compClass);
			mComponents.put(id, databaseComponent);
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG
					+ "onCreate, impossible to create the component: "
					+ compClass);
		}
	}

	@Override
	public String getType(Uri uri) {
		if (LOCAL_DEBUG) {
			Log.v(CoreConfig.LOG_TAG, TAG + "getType, uri = " + uri);
		}
		// A URI whose path is /contacts/5 yields the id "contacts", which selects the component
		// registered under that provider id.
		String componentId = getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			if (component != null) {
				return component.getType(uri);
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "getType, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "getType, no provider-id");
		}
		// A missing or unknown id gives null, meaning no MIME type is reported.
		return null;
	}

	private String getFirstPathSegment(Uri uri) {
		String uriFirstPathSegment = null;
		List<String> pathSegments = uri.getPathSegments();
		// A URI with no path, such as one naming only the authority, yields null, which every
		// caller treats as a missing provider id.
		if (pathSegments != null && pathSegments.size() > 0) {
			uriFirstPathSegment = pathSegments.get(0);
		}
		if (LOCAL_DEBUG) {
			Log.v(CoreConfig.LOG_TAG, TAG + "getFirstPathSegment, return " + uriFirstPathSegment);
		}
		return uriFirstPathSegment;
	}

	@Override
	// delete the record of the specified URI.
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "delete, uri = " + uri + ", where = "
					+ selection + ", args=" + Arrays.toString(selectionArgs), StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "delete: provider not initialized.");
		}
		
		String componentId= getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			if (component != null) {
				return component.delete(uri, selection, selectionArgs);
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "delete, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "delete, no provider-id");
		}
		// Reports zero deleted rows when no component handles the URI.
		return 0;
	}

	@Override
	// insert a new record into the device database.
	public Uri insert(Uri uri, ContentValues values) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "insert, uri = " + uri + ", value = "
					+ values, StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "insert: provider not initialized.");
		}

		String componentId= getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			if (component != null) {
				return component.insert(uri, values);
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "insert, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "insert, no provider-id");
		}
		// Returns null instead of a new row URI when no component handles the URI.
		return null;
	}

	@Override
	// query a record/records in the device database.
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sort) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "query, uri = " + uri + ", selection="
					+ selection + ", args=" + Arrays.toString(selectionArgs), StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "query: provider not initialized.");
		}

		String componentId= getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			// An unknown id is logged only when CoreConfig.DEBUG is set, while a missing id is
			// always logged; both return a null cursor.
			if (component != null) {
				return component.query(uri, projection, selection, selectionArgs,
						sort);
			} else if (CoreConfig.DEBUG) {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "query, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "query, no provider-id");
		}
		return null;
	}

	@Override
	// update a record/records in the specified URI.
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "update, uri = " + uri + ", value = "
					+ values + ", where = " + selection + ", args=" + Arrays.toString(selectionArgs),
					StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "update: provider not initialized.");
		}

		String componentId= getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			if (component != null) {
				return component.update(uri, values, selection, selectionArgs);
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "update, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "update, no provider-id");
		}
		// Reports zero updated rows when no component handles the URI.
		return 0;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "bulkInsert, uri=" + uri, StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "bulkInsert: provider not initialized.");
		}
		String componentId= getFirstPathSegment(uri);
		if (componentId != null) {
			IDatabaseComponent component = mComponents.get(componentId);
			if (component != null) {
				return component.bulkInsert(uri, values);
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG
						+ "update, unknown provider-id = " + componentId);
			}
		} else {
			Log.e(CoreConfig.LOG_TAG, TAG + "update, no provider-id");
		}

		// Falls back to the default ContentProvider implementation, which calls insert for each
		// value, and that insert then meets the same missing or unknown id.
		return super.bulkInsert(uri, values);
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations) {
		if (CoreConfig.SQL_TRACE) {
			SqlTools.trace(TAG, "applyBatch", StackTools.getCallerStack());
		}
		if (!mInitialized) {
			throw new IllegalStateException(TAG
					+ "applyBatch: provider not initialized.");
		}
		if (operations != null && operations.size() > 0) {
			// The whole batch goes to the component named by the first operation's URI, and this
			// provider is passed along with the operation list.
			Uri uri = operations.get(0).getUri();
			String componentId= getFirstPathSegment(uri);
			if (componentId != null) {
				IDatabaseComponent component = mComponents.get(componentId);
				if (component != null) {
					return component.applyBatch(this, operations);
				} else {
					Log.e(CoreConfig.LOG_TAG, TAG
							+ "update, unknown provider-id = " + componentId);
				}
			} else {
				Log.e(CoreConfig.LOG_TAG, TAG + "update, no provider-id");
			}
		}
		// A null or empty batch, or one whose first URI names no known component, yields an empty
		// result array.
		return new ContentProviderResult[0];
	}

}
