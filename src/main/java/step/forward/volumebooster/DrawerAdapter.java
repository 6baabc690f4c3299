/*
 * Supplies rows for a list in which positions below four show the DrawerItem array given at
 * construction, and later positions show ads from the array given to setAdItems. setAdItems
 * appends one placeholder per ad so that the adapter count reaches those positions. getView maps
 * position minus four into the ad array. Every call inflates a new row instead of reusing
 * convertView.
 */
package step.forward.volumebooster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ads.model.AdItem;

public class DrawerAdapter extends ArrayAdapter<DrawerItem> {
 private Context context;
 private DrawerItem data[] =  null;
 private AdItem[] adItems;

 public DrawerAdapter(Context context, DrawerItem[] data) {
  // The layout id passed here does not affect the rows, because the overridden getView inflates
  // its own layouts.
  super(context, R.layout.drawer_item);
  this.context = context;
  this.data = data;
  
  for (int i = 0; i < data.length; i++) {
	  add(data[i]);
  }
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent) {
  View row = convertView;
  LayoutInflater inflater = ((Activity)context).getLayoutInflater();
  if(4 > position){
  DrawerItem item = data[position];
  row = inflater.inflate(R.layout.drawer_item, parent, false);
  TextView icon = (TextView)row.findViewById(R.id.drwIcon);
  TextView label = (TextView)row.findViewById(R.id.drwLabel);
  icon.setText(item.iconText);
  label.setText(item.label);
  }else{
	  // entries after the first four are ads
	  int adPosition = position - 4;
	  // Example: position 6 reads adItems[2]. A null array or a null slot takes the hidden-row
	  // branch instead.
	  if(adItems != null && adItems[adPosition] != null){
		  row = inflater.inflate(R.layout.drawer_ad_item, parent, false);
		  row.setVisibility(View.VISIBLE);
		  ImageView icon = (ImageView)row.findViewById(R.id.drwIcon);
		  TextView label = (TextView)row.findViewById(R.id.drwLabel);
		  icon.setImageBitmap(adItems[adPosition].getIcon());
		  label.setText(adItems[adPosition].getTitle());		  
	  }else{
		  // an empty ad slot gets a fresh hidden row, never null or a stale recycled one
		  row = inflater.inflate(R.layout.drawer_ad_item, parent, false);
		  row.setVisibility(View.GONE);
	  }
  }
  
  return row;
 }
 
 /**
  * The placeholders only grow the count, and getView never reads them for ad positions. Each call
  * appends another set.
  */
 public void setAdItems(AdItem[] ads){
	  adItems = ads;
	  // Add placeholder entries for the ad views
	  for (int i = 0; i < ads.length; i++) {
		  add(new DrawerItem(0, ""));
	  }
 }
}
