/*
 * Shows the recommendation grid and handles its clicks. onCreate sends an analytics page view
 * named after the current game and attaches a MyAdapter and a click listener. It then stores the
 * display size in static fields, which the adapter reads when sizing tiles. A tile click opens a
 * dialog naming the recommended game. Confirming it logs an analytics event and opens a link
 * chosen by the integer resource version. Depending on CommonUtility.isCoverFlowMode, the name and
 * link come either from runtime-built resource names keyed on JAM's midlet index and the position,
 * or from the fixed tables below.
 */
package com.valvalio.auer.penguin_zh.recommend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.valvalio.auer.penguin_zh.CommonUtility;
import com.valvalio.auer.penguin_zh.R;
import com.valvalio.auer.penguin_zh.jam.JAM;
import com.valvalio.auer.penguin_zh.jam.NemoFamily_VasLib;

import java.io.IOException;

public class RecommendView  extends Activity{
	
	/**
	 * These are parallel tables indexed by grid position 0 to 5, holding the image, name, package
	 * and link of each default recommendation. All four need the same length, six, because
	 * MyAdapter's count comes from the first.
	 */
	public static final int[] imgRes_default = new int[]{
        R.drawable.img01, R.drawable.img02, R.drawable.img03,
        R.drawable.img04, R.drawable.img05, R.drawable.img06,
	};
    
    public static final int[] imgText_default = new int[]{
        R.string.mid_name_1, R.string.mid_name_2, R.string.mid_name_3, 
        R.string.mid_name_4, R.string.mid_name_5, R.string.mid_name_6, 
    };
           
    public static final int[] imgPack_default = new int[]{
        R.string.package_1, R.string.package_2, R.string.package_3,
        R.string.package_4, R.string.package_5, R.string.package_6,
    };
    
    public static final int[] imgUri_default = new int[]{
        R.string.url_1, R.string.url_2, R.string.url_3,
        R.string.url_4, R.string.url_5, R.string.url_6
    };
    
    /**
     * These stay zero until onCreate reads the display metrics, and MyAdapter sizes each tile from
     * them.
     */
    public static int screen_width = 0;
    public static int screen_height = 0;
	
    private GridView grid_show;
    EasyTracker tracker = null;
	Tracker tk =null;
	String midlet_name = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.recom_view);
        
        /* Google analytics */
        tk = EasyTracker.getTracker();
        
        // In cover flow mode the page title is the current game's c_mid_name_N string plus the
        // recommend suffix; otherwise the app name is used.
        if ( CommonUtility.isCoverFlowMode(this) )
		{
		    String package_name = this.getPackageName();
		    int selected = JAM.getInstance().getMidletIndx();
		    
		    // getMidletIndx is zero-based while the resource names start at 1, so index 2 reads
		    // c_mid_name_3.
		    String res_name = "c_mid_name_" + Integer.toString(selected + 1);
		    int resId = this.getResources().getIdentifier(res_name, "string", package_name );
		    // getIdentifier returns 0 when no such resource exists, and in that case midlet_name
		    // stays null.
		    if ( resId != 0)
		    {
		    	midlet_name = this.getResources().getString(resId) + " " 
		    			+ this.getResources().getString(R.string.recommend);		    	
		    } else
		    {
			    Log.v("JAM", "Can't find midlet name");	    
		    }
		} 
		else
		{	    
		    midlet_name = this.getResources().getString(R.string.app_name) + " " 
		    + this.getResources().getString(R.string.recommend);
		}
        
        tk.trackView(midlet_name);
        
        grid_show = (GridView) this.findViewById(R.id.gridView1);
        MyAdapter adapter = new MyAdapter(this);
        grid_show.setAdapter(adapter);
        grid_show.setOnItemClickListener(myItemListener);
        
        // Stores the whole display size in pixels for MyAdapter's tile sizing.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        RecommendView.screen_width = metrics.widthPixels;
        RecommendView.screen_height = metrics.heightPixels;
    }
    

    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Sends queued analytics hits before ending the activity's tracking.
    	EasyTracker.getInstance().dispatch();
    	EasyTracker.getInstance().activityStop(this);

    }	
    
    /**
     * The listener's fields carry the last click's name, package and link. mResources is set in
     * onItemClick and then used by the dialog's button callback, so the dialog depends on that
     * order.
     */
    public AdapterView.OnItemClickListener myItemListener = new AdapterView.OnItemClickListener(){
        String package_name,r_midlet_name;
        private Resources mResources = null;    
        String url = "";
        
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
			
			mResources = getResources();
			if ( CommonUtility.isCoverFlowMode(RecommendView.this) )
			{
				int mSelectedIndx = JAM.getInstance().getMidletIndx();
				// This is the same lookup as in MyAdapter: r_midlet_M_P holds a value whose text
				// after its first five characters is a game number N, and game_N is that game's
				// title.
				String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
				res_name += "_" + Integer.toString(position+1);
				int resid = getResources().getIdentifier(res_name, "string", getPackageName() );
				String index_str = (String) RecommendView.this.getResources().getText(resid);
				index_str = index_str.substring(5);
				int index = Integer.parseInt(index_str);
				res_name = "game_"+Integer.toString(index);
	
				resid = getResources().getIdentifier(res_name, "string", getPackageName() );
				r_midlet_name = (String) RecommendView.this.getResources().getText(resid);				
			}
			else
				r_midlet_name = (String) RecommendView.this.getResources().getText(RecommendView.imgText_default[position]);
						
			// The dialog message is the clicked-content text followed by the game name in double
			// quotes.
			String content = RecommendView.this.getResources().getString(R.string.recommand_clicked_content) + "\"" + r_midlet_name + "\"";
				
			new AlertDialog.Builder(RecommendView.this)
			.setTitle(RecommendView.this.getResources().getString(R.string.recommand_clicked_title))
            .setMessage(content)
            .setPositiveButton(RecommendView.this.getResources().getString(R.string.recommand_clicked_start), new DialogInterface.OnClickListener()
            {
    			public void onClick(DialogInterface dialog,int which) {	
    				// This integer resource picks how the link is found: 0 builds it from
    				// resources, and 1 asks NemoFamily_VasLib for it.
    				int version = mResources.getInteger(R.integer.version);
    				int mSelectedIndx = 0;
    				
    				// to get mSelectedIndx same as cover flow view
    				if ( CommonUtility.isCoverFlowMode(RecommendView.this) )
    				{
						mSelectedIndx = JAM.getInstance().getMidletIndx();
					}
    				
    				// The name is recomputed from the captured position when the button is
    				// pressed. It becomes the event action, with the onCreate page name as the
    				// category.
    				if ( CommonUtility.isCoverFlowMode(RecommendView.this) )
    				{
						String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
						res_name += "_" + Integer.toString(position+1);
						int resid = mResources.getIdentifier(res_name, "string", getPackageName() );
						String index_str = (String) RecommendView.this.getResources().getText(resid);
						index_str = index_str.substring(5);
						int index = Integer.parseInt(index_str);
						res_name = "game_"+Integer.toString(index);
			
						resid = mResources.getIdentifier(res_name, "string", getPackageName() );
						r_midlet_name = (String) RecommendView.this.getResources().getText(resid);				
					}
					else
						r_midlet_name = (String) RecommendView.this.getResources().getText(RecommendView.imgText_default[position]);
    		                    			                   				
					/* Google Analytics */
					tk.trackEvent(midlet_name, r_midlet_name,"clicks",10L);
    				
    				if(version==0){
    					
    					// In cover flow mode the same game number N selects jam_recom_package_N,
    					// and the link is the store details page for that package id. Otherwise
    					// url_P from imgUri_default is used as it is.
    					if ( CommonUtility.isCoverFlowMode(RecommendView.this) )
        				{
    						String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
    						res_name += "_" + Integer.toString(position+1);
    						int resid = mResources.getIdentifier(res_name, "string", getPackageName() );
    						String index_str = (String) RecommendView.this.getResources().getText(resid);
    						index_str = index_str.substring(5);
    						int index = Integer.parseInt(index_str);
    						res_name = "jam_recom_package_"+Integer.toString(index);
    			
    						resid = mResources.getIdentifier(res_name, "string", getPackageName() );
    			    		url = "https://play.google.com/store/apps/details?id="+
    			    				(String) RecommendView.this.getResources().getText(resid);	
    					}else{
    						
    						url = (String) RecommendView.this.getResources().getText(RecommendView.imgUri_default[position]); 
    					}
					}else if(1==version){
						
						// Version 1 needs only the package name; the link itself comes from
						// getLastApk, given the package and the device SDK level as a string.
						if ( CommonUtility.isCoverFlowMode(RecommendView.this) )
        				{
    						String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
    						res_name += "_" + Integer.toString(position+1);
    						int resid = mResources.getIdentifier(res_name, "string", getPackageName() );
    						String index_str = (String) RecommendView.this.getResources().getText(resid);
    						index_str = index_str.substring(5);
    						int index = Integer.parseInt(index_str);
    						res_name = "jam_recom_package_"+Integer.toString(index);
    			
    						resid = mResources.getIdentifier(res_name, "string", getPackageName() );
    			    		package_name = (String) RecommendView.this.getResources().getText(resid);	
    					}else{
    						
    						package_name = (String) RecommendView.this.getResources().getText(RecommendView.imgPack_default[position]); 
    					}

                        // If IOException is thrown, there is no link for this click and no page opens.
                        NemoFamily_VasLib updateAgent = new NemoFamily_VasLib(false, false);
                  
                        try {
							url = updateAgent.NemoFamily_getLastApk(package_name,String.valueOf(Build.VERSION.SDK_INT));
						} catch (IOException e) {
							e.printStackTrace();
							return;
						}
					}
    				        		
    				// Opens the chosen link with ACTION_VIEW, which Android routes to a browser or
    				// store app.
    				Intent intent_browser=new Intent(Intent.ACTION_VIEW,Uri.parse(url)); 
    		 		RecommendView.this.startActivity(intent_browser);
    			}
            })
            .setNegativeButton(RecommendView.this.getResources().getString(R.string.recommand_clicked_cancel), 
            		new DialogInterface.OnClickListener()
            		{
						// Cancel does nothing beyond the dialog's default dismissal.
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}
            )
            .show();	
		}	
	};
}
