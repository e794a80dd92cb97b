/*
 * Shows the folders passed in the fragment arguments as a two-line list and hands a tapped folder
 * to the host activity. onCreate reads the visibility and the folder list from the arguments.
 * onCreateView inflates the layout and wires the close button. onActivityCreated then turns each
 * folder into one adapter row, in list order. Because rows keep that order, onListItemClick can
 * map a row position straight back to the same folder.
 */
package com.bridato.syncdrive.android.ui.gui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.bridato.syncdrive.android.model.datalayer.gui.endpoints.tasks.RestoreUtils.MobileFolder;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.ui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestoreFolderFragment extends AbstractBaseListFragment implements OnClickListener {
	
	private ListView listView;
	private Button button;
    private ArrayList<MobileFolder> folders;
    /**
     * Stays visible unless the arguments carry a "fragment_visibility" value, which onCreateView
     * then applies to the inflated view.
     */
    private int visibility = View.VISIBLE;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			visibility = args.getInt("fragment_visibility", View.VISIBLE);	
			// This list is the single source for both the adapter rows and click lookups, so row i
			// always shows folders[i].
			folders = args.getParcelableArrayList("folders");
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View view = null;
	
		// With no container nothing is inflated and null is returned, leaving listView and button
		// unset.
		if ( container != null ) {			
			view = inflater.inflate(R.layout.restore_folder_fragment, null);
			listView = (ListView)view.findViewById(android.R.id.list);
			
			view.setVisibility(visibility);
			
			button = (Button)view.findViewById(R.id.close_button);
			button.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        ArrayList<MobileFolder> folders = this.folders;
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();

        int count = folders.size();
        for (int i = 0; i < count; i++) {
            MobileFolder folder = folders.get(i);
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("name", folder.getName());
            // The second row line joins the formatted size and the description, giving "<formatted
            // size> - <description>".
            item.put("info", Converter.formatSize(folder.getSize()).toString()+" - "+folder.getDescription());
            items.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                items,
                R.layout.restore_folder_item,
                new String[] {"name", "info"},
                new int[] {android.R.id.text1,
                        android.R.id.text2 });
        

        setListAdapter(adapter);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Positions outside the folder list are ignored rather than indexed.
        if (position >= 0 && position < folders.size()) {
            MobileFolder folder = folders.get(position);

            FragmentActivity activity = getActivity();
            // If the host activity does not implement the listener, the tap does nothing beyond
            // the superclass handling.
            if (activity instanceof RestoreFolderSelectionListener) {
                ((RestoreFolderSelectionListener)activity).onFolderSelected(folder);
            }
        }
    }	
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.close_button) {
			// The fragment may already be detached, in which case there is no activity to close.
			if (getActivity() != null) {
				getActivity().finish();
			}
		}
	}	
}
