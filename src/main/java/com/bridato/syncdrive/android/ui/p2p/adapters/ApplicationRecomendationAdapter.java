/*
 * Supplies the rows of a list of recommended apps. The constructor loads entries from an XML
 * resource and drops those whose package the configuration excludes. A local broadcast receiver,
 * registered in the constructor, later appends entries built from JSON data and refreshes the
 * list. getView shows each entry's bitmap icon or, lacking one, a drawable looked up by name. The
 * owner calls unregisterReceiver once the list is gone.
 */
package com.bridato.syncdrive.android.ui.p2p.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.ui.R;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser;
import com.bridato.syncdrive.android.ui.p2p.xml.XmlApprecomendationParser$AppModel;
import com.minonia.mct.sdk.content.extractors.settings.ApplicationsIO;
import com.minonia.p2p.containers.settings.Application;
import com.minonia.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationRecomendationAdapter extends BaseAdapter{
    private Context context;
    /**
     * Row source. Index i here matches index i of packageNames and appNames, because every path
     * that adds to one list adds to all three.
     */
    List<XmlApprecomendationParser$AppModel> apps;
    public List<String> packageNames;
    public List<String> appNames;
    private ApiConfigManager configManager;
    private Log log;
    
    public ApplicationRecomendationAdapter(Context context, Log log ,ApiConfigManager configManager)
    {
        this.context = context;
        this.configManager = configManager;
        packageNames = new ArrayList<String>();
        appNames = new ArrayList<String>();
        this.log = log;
    	
        XmlApprecomendationParser parser = new XmlApprecomendationParser();
        
        parser.parse(this.context.getResources(), R.xml.app_recommendations);
        
        apps = parser.getApps();
        
        // Drop recommendations whose package is excluded by the configuration
        Iterator<XmlApprecomendationParser$AppModel> iterator = apps.iterator();
        while(iterator.hasNext()){
        	XmlApprecomendationParser$AppModel model = iterator.next();
        	// An excluded entry is removed through the iterator, which avoids a
        	// ConcurrentModificationException mid-loop, and it never reaches the name lists.
        	if (configManager.isExcludedPackage(model.bundleName)){
        		iterator.remove();
        	}
        	else{
				packageNames.add(model.bundleName);
	        	appNames.add(model.appName );
        	}
        }
        
    	// LocalBroadcastManager holds this receiver until unregisterReceiver is called, so the
    	// owner must call it when the list is no longer shown.
    	LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(ApplicationsIO.ACTION_APPLICATION));
       
    
    }
    
    // Adds applications announced by broadcast to the list
    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String appData = intent.getStringExtra("data");
			// A missing or empty data extra is ignored and adds no row.
			if (!TextUtils.isEmpty(appData)) {
				try {
					// Malformed JSON text throws JSONException here, before anything is added, so
					// a bad broadcast only logs a warning.
					Application application = new Application(new JSONObject(appData));
					XmlApprecomendationParser$AppModel app = new XmlApprecomendationParser$AppModel();
					app.appName = application.getString("name");
					app.bundleName = application.getString("package");
					// The icon pixels travel as Base64 text in the icon's "pixels" member.
					String pixels = application.getIcon().getString("pixels");
					byte[] bitmapByte = pixels != null ? Base64.decode(pixels, Base64.DEFAULT) : null;
					// The icon is optional. Without pixel bytes, or if decoding fails, icon stays
					// null and getView falls back to the drawable named by iconUrl.
					if (bitmapByte != null) {
						Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
						app.icon = bitmap;
					}

					// New entries go at the end, so existing positions keep their rows.
					// notifyDataSetChanged then makes the list redraw with the larger count.
					apps.add(app);
					packageNames.add(application.getString("package"));
					appNames.add(app.appName);
					notifyDataSetChanged();
					
				} catch (JSONException e) {
					android.util.Log.w("ApplicationRecomendationAdapter", "Could not read broadcast application data", e);
				}
				
			}

		}
    };
    
    /**
     * Undoes the registration made in the constructor; after this, broadcasts no longer add rows.
     */
    public final void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    	}
    
    @Override
    public int getCount() {
        // Counts the XML entries kept after filtering plus every entry added by broadcast.
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no item objects or stable ids, so callers get null here and 0 from getItemId
        // for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as is. A fresh one is inflated with no parent, so no parent
        // layout parameters are applied.
        if(convertView==null)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.app_recommendation_item, null);
        }
        
            RelativeLayout iconRelativeLayout = (RelativeLayout) view.findViewById(R.id.icon_layout);
            ImageView imageView  = (ImageView)iconRelativeLayout.findViewById(R.id.icon);
            XmlApprecomendationParser$AppModel app = apps.get(position);
        	// Both branches set the image, so a recycled row never keeps the previous row's icon.
        	if (app.icon != null){
        		imageView.setImageBitmap(app.icon);
        	}
        	else {
            	// getIdentifier returns 0 when no drawable has that name, and resource 0 leaves
            	// the icon empty, the same as a null iconUrl.
            	imageView.setImageResource(app.iconUrl != null ? context.getResources().getIdentifier(app.iconUrl, "drawable",context.getPackageName()) : 0);
        	}

        TextView name  = (TextView)view.findViewById(R.id.name);
        name.setText(app.appName);

        return view;
    }

}
