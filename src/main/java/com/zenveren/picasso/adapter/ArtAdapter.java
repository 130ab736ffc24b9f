/*
 * Feeds an artwork page whose list mixes row objects: Art entries are drawn with art_detail, and
 * every other entry is cast to Comment and drawn with art_comment. getViewTypeCount and
 * getItemViewType tell ListView the kind of each row, so getView is only handed recycled views of
 * the matching layout. getView fills in the text fields and loads pictures through one shared
 * BitmapManager, with bundled default images passed along.
 */
package com.zenveren.picasso.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveren.picasso.R;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.Comment;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.util.BitmapManager;

import java.util.ArrayList;

/**
 * 作品详情: 第一项是作品(art_detail)，其余是评论(art_comment)
 */
public class ArtAdapter extends BaseAdapter {
	/**
	 * ListView uses these values as indexes into its recycler, so they must stay within 0 to
	 * getViewTypeCount() - 1.
	 */
	private static final int TYPE_ART = 0;
	private static final int TYPE_COMMENT = 1;

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<Object> data;
	private BitmapManager bmpManager;

	public ArtAdapter(Context c, ArrayList<Object> data) {
		context = c;
		inflater = LayoutInflater.from(c);
		this.data = data;
		bmpManager = new BitmapManager();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so two items with equal hash codes get the same id.
		return data.get(position).hashCode();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return data.get(position) instanceof Art ? TYPE_ART : TYPE_COMMENT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = data.get(position);
		// This test must agree with getItemViewType; any item that is not an Art is cast to
		// Comment, so any other type in the list throws ClassCastException.
		if (item instanceof Art) {
			Art art = (Art) item;
			if (convertView == null)
				convertView = inflater.inflate(R.layout.art_detail, null);
			((TextView) convertView.findViewById(R.id.user_name)).setText(art.getZhangh());
			((TextView) convertView.findViewById(R.id.user_level)).setText(art.getJieb() + "·" + art.getLeix());
			LinearLayout descArea = (LinearLayout) convertView.findViewById(R.id.desc_area);
			// Null and empty descriptions both hide the area, and VISIBLE is set in the other
			// branch because a recycled view may have been hidden for an earlier artwork.
			if (art.getMiaos() == null || "".equals(art.getMiaos())) {
				descArea.setVisibility(View.GONE);
			} else {
				descArea.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.desc)).setText(art.getMiaos());
			}
			loadPhoto(art.getToux(), convertView);
			bmpManager.loadBitmap(RestClient.imgURL(art.getZuop()),
					(ImageView) convertView.findViewById(R.id.art),
					BitmapFactory.decodeResource(context.getResources(), R.drawable.image_default));
		} else {
			Comment comment = (Comment) item;
			if (convertView == null)
				convertView = inflater.inflate(R.layout.art_comment, null);
			((TextView) convertView.findViewById(R.id.user_name)).setText(comment.getZhangh());
			((TextView) convertView.findViewById(R.id.timer)).setText(comment.getPinglsj());
			((TextView) convertView.findViewById(R.id.user_comment)).setText(comment.getPinglnr());
			loadPhoto(comment.getToux(), convertView);
		}
		return convertView;
	}

	/**
	 * Both row layouts must contain a user_photo ImageView, since artwork and comment rows both
	 * call this with their own view.
	 */
	private void loadPhoto(String toux, View view) {
		bmpManager.loadBitmap(RestClient.imgURL(toux),
				(ImageView) view.findViewById(R.id.user_photo),
				BitmapFactory.decodeResource(context.getResources(), R.drawable.user_default));
	}
}
