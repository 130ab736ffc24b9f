/*
 * Binds a list of Art objects to rows built from the arts_item layout. Each row shows user
 * details, an optional description, forward, comment, like and dislike counts, and two images
 * loaded through BitmapManager. Every row view carries a ViewHolder and one OnClick listener as
 * view tags, and getView re-points that listener at the current position on each bind. Row actions
 * change the Art model and the row's views first, then call RestClient. The forward action stores
 * the tapped art in currentArt and currentHolder and opens a share sheet, whose choice reaches
 * onItemClick and then updateForward, which read that shared state.
 */
package com.zenveren.picasso.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenveren.picasso.R;
import com.zenveren.picasso.activity.ActivityGlobal;
import com.zenveren.picasso.activity.ArtActivity;
import com.zenveren.picasso.activity.ImageViewZoomActivity;
import com.zenveren.picasso.model.Art;
import com.zenveren.picasso.model.Forward;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.property.Constants;
import com.zenveren.picasso.util.ActionSheet;
import com.zenveren.picasso.util.BitmapManager;
import com.zenveren.picasso.util.ShareUtil;
import com.zenveren.picasso.util.UIHelper;
import com.zenveren.picasso.util.Utils;

import java.util.ArrayList;

public class ArtsAdapter extends BaseAdapter implements
		ActionSheet.MenuItemClickListener {

	/**
	 * currentArt and currentHolder are written by OnClick.forward() just before the share sheet
	 * opens, and read later by onItemClick and updateForward; they always hold the row that last
	 * opened that sheet.
	 */
	private Art currentArt = null;
	private ViewHolder currentHolder = null;
	/**
	 * Holds this adapter, so a choice in the share sheet built in forward() is delivered to
	 * onItemClick below.
	 */
	private ActionSheet.MenuItemClickListener menuClickListener;

	private LayoutInflater inflater;
	/**
	 * Compared with filter in dislike(): a disliked art stays in the list only when filter equals
	 * this value.
	 */
	private final String myPubType = "03";
	private ArrayList<Art> arts;
	Context context;
	private BitmapManager bmpManager;
	/**
	 * screenWidth and scale (display density) are read once here and used by getView to size the
	 * art image.
	 */
	private int screenWidth = 0;
	private float scale = 1;
	private ProgressDialog processDialog = null;
	/**
	 * Stays null until setCurrentFilterUser is called; null never equals myPubType, so by default
	 * a disliked art is removed from the list.
	 */
	private String filter = null;

	/**
	 * The list is stored as given, not copied, so delete() and dislike() remove items from the
	 * caller's list as well.
	 */
	public ArtsAdapter(Context c, ArrayList<Art> data) {
		context = c;
		menuClickListener = this;
		inflater = LayoutInflater.from(c);
		arts = data;
		bmpManager = new BitmapManager();
		screenWidth = Utils.getScreenWidth(c);
		scale = c.getResources().getDisplayMetrics().density;
	}

	public void setCurrentFilterUser(String pubType) {
		filter = pubType;
	}

	@Override
	public int getCount() {
		return arts.size();
	}

	@Override
	public Object getItem(int position) {
		return arts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the Art's hashCode, so ids are only as stable and distinct as that
		// hashCode.
		return arts.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		OnClick clickEvent;

		// Inflation, lookups and listener wiring happen only for a new view; a recycled view
		// reuses both the holder and the listener from its tags.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.arts_item, null);
			holder = new ViewHolder();
			holder.user_photo = (ImageView) convertView
					.findViewById(R.id.user_photo);
			holder.user_name = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.user_level = (TextView) convertView
					.findViewById(R.id.user_level);
			holder.art = (ImageView) convertView.findViewById(R.id.art);
			holder.desc_area = (LinearLayout) convertView
					.findViewById(R.id.desc_area);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.forward = (TextView) convertView.findViewById(R.id.forward);
			holder.forward_btn = (LinearLayout) convertView
					.findViewById(R.id.forward_btn);
			holder.comment = (TextView) convertView.findViewById(R.id.comment);
			holder.comment_btn = (LinearLayout) convertView
					.findViewById(R.id.comment_btn);
			holder.like = (TextView) convertView.findViewById(R.id.like);
			holder.like_icon = (ImageView) convertView
					.findViewById(R.id.like_icon);
			holder.like_btn = (LinearLayout) convertView
					.findViewById(R.id.like_btn);
			holder.dislike = (TextView) convertView.findViewById(R.id.dislike);
			holder.dislike_icon = (ImageView) convertView
					.findViewById(R.id.dislike_icon);
			holder.dislike_btn = (LinearLayout) convertView
					.findViewById(R.id.dislike_btn);
			holder.drop_btn = (ImageView) convertView
					.findViewById(R.id.art_list_drop_action);

			convertView.setTag(holder);

			clickEvent = new OnClick();
			// forward
			holder.forward_btn.setOnClickListener(clickEvent);
			// like
			holder.like_btn.setOnClickListener(clickEvent);
			// comment
			holder.comment_btn.setOnClickListener(clickEvent);
			// big image view
			holder.art.setOnClickListener(clickEvent);
			// dislike
			holder.dislike_btn.setOnClickListener(clickEvent);
			// drop
			holder.drop_btn.setOnClickListener(clickEvent);

			// The listener is kept as a keyed tag under the art view's id, beside the holder in
			// the plain tag, so the else branch can recover both from a recycled view.
			convertView.setTag(holder.art.getId(), clickEvent);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
			clickEvent = (OnClick) convertView.getTag(holder.art.getId());
		}

		// Set on every bind because the listener belongs to the view, not the item; without this a
		// recycled row would act on the item it showed before.
		clickEvent.setPosition(position);
		clickEvent.setHolder(holder);

		Art itemData = arts.get(position);
		ViewGroup.LayoutParams layoutParam = holder.art.getLayoutParams();
		// The art view's height keeps the image's getGaod()/getKuand() ratio at the row width,
		// which is the screen width minus 8dp on each side, converted with the density. Example:
		// width 1080, density 3 gives 1080 - 48 = 1032; a 600/800 image gives 0.75 * 1032 = 774.
		// The float cast stops integer division.
		layoutParam.height = (int) ((float) itemData.getGaod()
				/ itemData.getKuand() * (screenWidth - scale * 8 * 2));
		holder.art.setLayoutParams(layoutParam);

		holder.user_name.setText(itemData.getZhangh());
		holder.user_level.setText(itemData.getJieb() + "·" + itemData.getLeix());

		// A null or empty description hides the whole area rather than showing a blank line.
		if (itemData.getMiaos() == null || "".equals(itemData.getMiaos())) {
			holder.desc_area.setVisibility(View.GONE);
		} else {
			holder.desc_area.setVisibility(View.VISIBLE);
			holder.desc.setText(itemData.getMiaos());
		}

		holder.forward.setText(Integer.toString(itemData.getZhuanfs()));

		holder.comment.setText(Integer.toString(itemData.getPingls()));

		holder.like.setText(Integer.toString(itemData.getDianzs()));
		holder.dislike.setText(Integer.toString(itemData.getDiancs()));

		if (itemData.isYidz()) {
			holder.like_icon.setImageResource(R.drawable.like_active);
		} else {
			holder.like_icon.setImageResource(R.drawable.like);
		}

		if (itemData.isYidc()) {
			holder.dislike_icon.setImageResource(R.drawable.dislike_active);
		} else {
			holder.dislike_icon.setImageResource(R.drawable.dislike);
		}

		// The default drawables are decoded on each bind and passed as the image shown when the
		// remote one is not available.
		bmpManager.loadBitmap(RestClient.imgURL(itemData.getToux().toString()),
				holder.user_photo,
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.user_default));
		bmpManager.loadBitmap(RestClient.imgURL(itemData.getZuop().toString()),
				holder.art,
				BitmapFactory.decodeResource(context.getResources(),
						R.drawable.image_default));

		return convertView;
	}

	class ViewHolder {
		ImageView user_photo;
		TextView user_name;
		TextView user_level;
		ImageView art;
		LinearLayout desc_area;
		TextView desc;
		TextView forward;
		LinearLayout forward_btn;
		TextView comment;
		LinearLayout comment_btn;
		TextView like;
		ImageView like_icon;
		LinearLayout like_btn;
		TextView dislike;
		ImageView dislike_icon;
		LinearLayout dislike_btn;
		ImageView drop_btn;
	}

	/**
	 * One instance per row view; position and holder always describe whatever item the row
	 * currently shows, as set by getView.
	 */
	class OnClick implements View.OnClickListener {

		int position;
		ViewHolder holder;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

		public ViewHolder getHolder() {
			return holder;
		}

		public void setHolder(ViewHolder holder) {
			this.holder = holder;
		}

		/**
		 * With no current user the hosting Activity is finished, which requires the context to be
		 * an Activity. Otherwise it records the art and holder and opens the share sheet.
		 */
		private void forward() {
			if (ActivityGlobal.getCurrentUser() == null) {
				((Activity) context).finish();
			} else {
				currentArt = arts.get(position);
				currentHolder = holder;
				// The style is applied to the context before the ActionSheet is built from it.
				context.setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet menuView = new ActionSheet(context);
				menuView.setCancelButtonTitle("取消");
				menuView.addItems("微信好友", "微信朋友圈", "QQ好友", "QQ空间", "微博");
				menuView.setItemClickListener(menuClickListener);
				menuView.setCancelableOnTouchMenuOutside(true);
				menuView.showMenu();
			}
		}

		/**
		 * Opens ArtActivity with the art's id under "artID"; unlike the other actions it does not
		 * check for a current user.
		 */
		private void comment() {
			Bundle bundle_c = new Bundle();
			bundle_c.putString("artID", arts.get(position).getId());
			Intent intent_c = new Intent(context, ArtActivity.class);
			intent_c.putExtras(bundle_c);
			context.startActivity(intent_c);
		}

		/**
		 * Toggles the like state locally first, updating icon, count text and model together, then
		 * sends the request. Example: a liked art with count 5 shows 4 and isYidz() becomes false.
		 * The callback does nothing with the response, so the shown state stays as toggled
		 * whatever the server returns.
		 */
		private void like() {
			if (ActivityGlobal.getCurrentUser() == null) {
				((Activity) context).finish();
			} else {
				int count = arts.get(position).getDianzs();
				if (arts.get(position).isYidz()) {
					holder.like_icon.setImageResource(R.drawable.like);
					holder.like.setText(Integer.toString(count - 1));
					arts.get(position).setYidz(false);
					arts.get(position).setDianzs(count - 1);
				} else {
					holder.like_icon.setImageResource(R.drawable.like_active);
					holder.like.setText(Integer.toString(count + 1));
					arts.get(position).setYidz(true);
					arts.get(position).setDianzs(count + 1);
				}

				RestClient.like(arts.get(position).getId(), ActivityGlobal
						.getCurrentUser().getId(), new IJsonModelData() {
					@Override
					public void onReturn(Response data) {
					}
				});
			}
		}

		/**
		 * The art and user are captured before the request; after a successful reply the art is
		 * removed by reference, not by position, so it is still found if positions shifted while
		 * the request was pending.
		 */
		private void delete() {
			if (ActivityGlobal.getCurrentUser() == null) {
				((Activity) context).finish();
			} else {
				Art art = arts.get(position);
				User user = ActivityGlobal.getCurrentUser();

				RestClient.deleteArt(user.getId(), art.getId(),
						new IJsonModelData() {
							@Override
							public void onReturn(Response data) {
								if (data.getErrCode() == RestClient.SUCCESS_CODE) {
									UIHelper.showToast(context, "删除成功");
									arts.remove(art);
									notifyDataSetChanged();
								} else {
									UIHelper.showToast(context,
											data.getErrMsg());
								}
							}
						});
			}
		}

		/**
		 * Mirrors like() for the dislike count and icon, with the same local-first update and
		 * ignored response.
		 */
		private void dislike() {
			if (ActivityGlobal.getCurrentUser() == null) {
				((Activity) context).finish();
			} else {
				int count = arts.get(position).getDiancs();
				if (arts.get(position).isYidc()) {
					holder.dislike_icon.setImageResource(R.drawable.dislike);
					holder.dislike.setText(Integer.toString(count - 1));

					arts.get(position).setYidc(false);
					arts.get(position).setDiancs(count - 1);

				} else {
					holder.dislike_icon
							.setImageResource(R.drawable.dislike_active);
					holder.dislike.setText(Integer.toString(count + 1));

					arts.get(position).setYidc(true);
					arts.get(position).setDiancs(count + 1);
				}

				RestClient.dislike(arts.get(position).getId(), ActivityGlobal
						.getCurrentUser().getId(), new IJsonModelData() {
					@Override
					public void onReturn(Response data) {
					}
				});

				// outside the "03" filter, a disliked art is dropped from the list
				if (!myPubType.equals(filter)) {
					arts.remove(position);
					// Rebinding after removal also refreshes every listener's position, since the
					// rows below the removed one move up by one.
					notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onClick(View v) {
			// Routes the click by the id of the clicked view, so each handler acts on the position
			// and holder stored in this listener.
			switch (v.getId()) {
			case R.id.forward_btn:
				forward();
				break;
			case R.id.comment_btn:
				comment();
				break;
			case R.id.like_btn:
				like();
				break;
			case R.id.dislike_btn:
				dislike();
				break;
			// Opens a menu of the same row actions. A fifth item appears only when the art's
			// getKehID() equals the current user's id; indices 0 to 4 map to forward, comment,
			// like, dislike and delete, so index 4 is reachable only for the user's own arts.
			case R.id.art_list_drop_action: {
				if (ActivityGlobal.getCurrentUser() == null) {
					((Activity) context).finish();
				} else {
					Art art = arts.get(position);
					User user = ActivityGlobal.getCurrentUser();
					context.setTheme(R.style.ActionSheetStyleIOS7);
					ActionSheet dropmenuView = new ActionSheet(context);
					dropmenuView.setCancelButtonTitle("取消");
					if (art.getKehID().equals(user.getId())) {
						dropmenuView.addItems("转发", "评论", "点赞", "不喜欢", "删除");
					} else {
						dropmenuView.addItems("转发", "评论", "点赞", "不喜欢");
					}
					dropmenuView
							.setItemClickListener(new ActionSheet.MenuItemClickListener() {

								@Override
								public void onItemClick(int itemPosition) {
									switch (itemPosition) {
									case 0:
										forward();
										break;
									case 1:
										comment();
										break;
									case 2:
										like();
										break;
									case 3:
										dislike();
										break;
									case 4:
										delete();
										break;
									default:
										break;
									}
								}

							});
					dropmenuView.setCancelableOnTouchMenuOutside(true);
					dropmenuView.showMenu();
				}

				break;
			}
			case R.id.art:
				// full screen view
				final ImageView imageView = (ImageView) v;
				// The tag is parsed as an integer; with value 0 the art image is loaded again into
				// this row instead of opening the zoom view.
				if (Integer.parseInt(imageView.getTag().toString()) == 0) {// tag 0: reload the image instead of opening it
					Art art = arts.get(position);

					bmpManager.loadBitmap(
							RestClient.imgURL(art.getZuop().toString()),
							holder.art,
							BitmapFactory.decodeResource(
									context.getResources(),
									R.drawable.image_default));
				} else {// 大图
					// Any other tag value opens ImageViewZoomActivity with the art's getZuop()
					// value under "img".
					Bundle bundle_a = new Bundle();
					bundle_a.putString("img",
							arts.get(position).getZuop());
					Intent intent_a = new Intent(context,
							ImageViewZoomActivity.class);
					intent_a.putExtras(bundle_a);
					context.startActivity(intent_a);
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Called by the share sheet with the chosen index and needs currentArt from forward(). A
	 * progress dialog stays up while forwardContent runs; on success the share text is picked from
	 * the Forward reply, and the index selects the channel. Cases 0, 1 and 4 need the image from
	 * BitmapManager's disk store and do nothing if it is null; cases 2 and 3 pass the image URL
	 * instead.
	 */
	@Override
	public void onItemClick(int itemIndex) {
		User user = ActivityGlobal.getCurrentUser();
		processDialog = UIHelper.showProgressDialog(context, "提交中...");
		RestClient.forwardContent(user.getId(), currentArt.getId(),
				new IJsonModelData() {
					@Override
					public void onReturn(Response data) {
						// The dialog is dismissed first, so it closes on both success and error
						// replies.
						processDialog.dismiss();
						String artName = "";
						// The name is wrapped in quotation marks only when getZuopmc() is neither
						// null nor empty; otherwise artName stays empty and the text carries no
						// name.
						if (currentArt.getZuopmc() != null
								&& !"".equals(currentArt.getZuopmc()))
							artName = "“" + currentArt.getZuopmc() + "”";
						if (data.getErrCode() == RestClient.SUCCESS_CODE) {
							// A successful reply is cast to Forward, so the server success path
							// must return that subtype.
							Forward forward = (Forward) data;
							String content;

							// getYipl() is checked before getYidz(), so an art both commented on
							// and liked gets the comment text, which appends getZhuanfnr().
							if (forward.getYipl()) {
								content = "我在绘享评论了一个作品" + artName + "："
										+ forward.getZhuanfnr();
							} else if (forward.getYidz()) {
								content = "我在绘享点赞了一个作品" + artName;
							} else {
								content = "转发我在绘享看到的一个作品" + artName;
							}

							switch (itemIndex) {
							case 0: // 微信好友
							{
								// Each channel calls updateForward only when ShareUtil reports
								// that the share went through.
								if (currentArt != null) {
									Bitmap image = BitmapManager
											.loadImageFromDisk(
													RestClient.imgURL(currentArt
															.getZuop()),
													context);
									String url = RestClient
											.artDetailURL(currentArt.getId());
									if (image != null) {
										if (ShareUtil.shareToWeixin(context,
												false, image, content,
												currentArt.getZuopmc(), url)) {
											updateForward(Constants.SHARE_WEIXIN);
										}
									}
								}
								break;
							}
							case 1: { // 微信朋友圈
								if (currentArt != null) {
									Bitmap image = BitmapManager
											.loadImageFromDisk(
													RestClient.imgURL(currentArt
															.getZuop()),
													context);
									String url = RestClient
											.artDetailURL(currentArt.getId());
									if (image != null) {
										if (ShareUtil.shareToWeixin(context,
												true, image, content,
												currentArt.getZuopmc(), url)) {
											updateForward(Constants.SHARE_PENGYOU);
										}
									}
								}
								break;
							}
							case 2: // QQ好友
							{
								if (currentArt != null) {
									String imageURL = RestClient
											.imgURL(currentArt.getZuop());
									String url = RestClient
											.artDetailURL(currentArt.getId());
									if (imageURL != null) {
										if (ShareUtil.shareToQQ(context, false,
												imageURL, url, content)) {
											updateForward(Constants.SHARE_QQ);
										}
									}
								}
								break;
							}
							case 3: // QQ空间
							{
								if (currentArt != null) {
									String imageURL = RestClient
											.imgURL(currentArt.getZuop());
									String url = RestClient
											.artDetailURL(currentArt.getId());
									if (imageURL != null) {
										if (ShareUtil.shareToQQ(context, true,
												imageURL, url, content)) {
											// Both QQ cases report SHARE_QQ, so the server cannot
											// tell friend shares from space shares.
											updateForward(Constants.SHARE_QQ);
										}
									}
								}
								break;
							}
							case 4: // 微博
							{
								if (currentArt != null) {
									Bitmap image = BitmapManager
											.loadImageFromDisk(
													RestClient.imgURL(currentArt
															.getZuop()),
													context);
									String url = RestClient
											.artDetailURL(currentArt.getId());
									if (image != null) {
										if (ShareUtil.shareToWeibo(context,
												image, url, content,
												currentArt.getZuopmc())) {
											updateForward(Constants.SHARE_WEIBO);
										}
									}
								}
								break;
							}
							default:
								break;
							}
						} else {
							UIHelper.showToast(context, data.getErrMsg());
						}
					}
				});
	}

	/**
	 * Reports the share channel for currentArt. On success it adds one to the art's forward count
	 * and writes it into currentHolder's forward text; on failure it shows the server message.
	 * Nothing happens when no holder was stored.
	 */
	private void updateForward(String sharename) {
		RestClient.artForward(sharename, currentArt.getId(), ActivityGlobal
				.getCurrentUser().getId(), "", new IJsonModelData() {
			@Override
			public void onReturn(Response data) {
				if (currentHolder != null) {
					if (data.getErrCode() == RestClient.SUCCESS_CODE) {
						currentArt.setZhuanfs(currentArt.getZhuanfs() + 1);
						currentHolder.forward.setText(Integer
								.toString(currentArt.getZhuanfs()));
					} else {
						UIHelper.showToast(context, data.getErrMsg());
					}
				}
			}
		});
	}
}
