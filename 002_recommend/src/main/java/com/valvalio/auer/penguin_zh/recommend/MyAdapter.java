/*
 * Supplies the six tiles of the recommendation grid, each an image with a caption. When the string
 * resource show_type is "1", a tile's game number comes from a string resource named by JAM's
 * current midlet index and the tile position, and that number names the game's image and title.
 * Otherwise RecommendView's fixed tables are indexed by position. Tile sizes come from
 * RecommendView's static screen fields.
 */
package com.valvalio.auer.penguin_zh.recommend;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.auer.penguin_zh.R;
import com.valvalio.auer.penguin_zh.jam.JAM;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	private Resources mResources;
    String PackageName;
    
    public MyAdapter(Context c) {    	
        myInflater = LayoutInflater.from(c);
        mResources = c.getResources();
        PackageName = c.getPackageName();
    }
		
    /**
     * The count is six in both modes, so position+1 in the built resource names runs from 1 to 6.
     */
    public int getCount(){
        return RecommendView.imgRes_default.length;                                
    }
 
    public Object getItem(int position) {
       return null;
    }
 
    public long getItemId(int position) {
        return 0;
    }
        
    public View getView(int position, View convertView, ViewGroup parent){
    	int mSelectedIndx = 0;
    	// A fresh view is inflated on every call, and convertView is ignored.
    	View view = myInflater.inflate(R.layout.recom_view_adapter, null);
    	
    	String show_type = view.getResources().getString(R.string.show_type);
		if ( show_type.equals("1") ){
			mSelectedIndx = JAM.getInstance().getMidletIndx();
		}
		
		ImageView imgLogo = (ImageView) view.findViewById(R.id.img_logo);
		if ( show_type.equals("1") ){
			// Example: midlet index 0 and position 2 give "r_midlet_1_3". That string's value,
			// minus its first five characters, is parsed as N, which names drawable "game_N".
			String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
			res_name += "_" + Integer.toString(position+1);
			int resid = mResources.getIdentifier(res_name, "string", PackageName );
		    String index_str = (String) view.getResources().getText(resid);
		    index_str = index_str.substring(5);
		    int index = Integer.parseInt(index_str);
		    res_name = "game_"+Integer.toString(index);

		    resid = mResources.getIdentifier(res_name, "drawable", PackageName );
			imgLogo.setImageResource(resid);
		}else{
			imgLogo.setImageResource(RecommendView.imgRes_default[position]);
		}
		
		// The width is half the screen width less 20 pixels, and the height is a third of
		// three-quarters of the screen height; for example, 720x1280 gives 350 by 320.
		imgLogo.getLayoutParams().width = (RecommendView.screen_width-20)/2;
		imgLogo.getLayoutParams().height =( RecommendView.screen_height - RecommendView.screen_height/4)/3;
		imgLogo.setScaleType(ImageView.ScaleType.FIT_XY);

		
		TextView txt_scription = (TextView) view.findViewById(R.id.txt_scription);
		String midlet_name;
		if ( show_type.equals("1") ){
			String res_name = "r_midlet_" + Integer.toString(mSelectedIndx+1);
			res_name += "_" + Integer.toString(position+1);
			int resid = mResources.getIdentifier(res_name, "string", PackageName );
		    String index_str = (String) view.getResources().getText(resid);
		    index_str = index_str.substring(5);
		    int index = Integer.parseInt(index_str);
		    res_name = "game_"+Integer.toString(index);

		    resid = mResources.getIdentifier(res_name, "string", PackageName );
			midlet_name = (String) view.getResources().getText(resid);
		}else{

			midlet_name = (String) view.getResources().getText(RecommendView.imgText_default[position]);
		}
		txt_scription.getLayoutParams().width = (RecommendView.screen_width-20)/2;
		txt_scription.setText(midlet_name);
		// Selecting the caption lets it marquee-scroll when the layout enables that.
		txt_scription.setSelected(true);
		
        return view;
    }
}
