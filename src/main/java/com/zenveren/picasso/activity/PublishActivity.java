/*
 * Screen for publishing one artwork: the user picks a picture from the camera or gallery through
 * an ActionSheet, the image is decoded at half size and uploaded at once through
 * RestClient.uploadFile, and the returned Upld record is kept in upldFile and displayed. initPage
 * fills the category spinner from RestClient.topCLs and tracks the chosen code in classCode. The
 * custom action bar's publish button sends an ArtPublish built from upldFile, the description,
 * classCode and the current user, then calls addRefresh("Arts") and finishes. Back and the return
 * button ask for confirmation while a decoded bitmap or typed text exists.
 */
package com.zenveren.picasso.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenveren.picasso.R;
import com.zenveren.picasso.model.ArtPublish;
import com.zenveren.picasso.model.Code;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.model.TopCls;
import com.zenveren.picasso.model.Upld;
import com.zenveren.picasso.model.User;
import com.zenveren.picasso.net.IJsonModelData;
import com.zenveren.picasso.net.RestClient;
import com.zenveren.picasso.util.ActionSheet;
import com.zenveren.picasso.util.BitmapManager;
import com.zenveren.picasso.util.FileUtils;
import com.zenveren.picasso.util.UIHelper;
import com.zenveren.picasso.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PublishActivity extends Activity implements
		ActionSheet.MenuItemClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the gallery
	 * result carries a content Uri, while the camera result is read back from filePath.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Bundle key under which filePath survives recreation, needed because the activity may be
	 * destroyed while the camera app writes the file.
	 */
	private static final String File_Path = "File_Path";

	private ImageView add_art;
	private ImageView art;
	FrameLayout upld;
	private EditText desc;
	private Spinner clsSpinner;
	/**
	 * Categories from topCLs in the same order as the spinner items, so a spinner position indexes
	 * this list directly.
	 */
	private ArrayList<Code> classes;

	/**
	 * Code of the selected category; it stays empty until the spinner reports a selection and is
	 * sent as it is.
	 */
	private String classCode = "";

	/**
	 * Last decoded picture; non-null counts as unsaved work for the back confirmation, and the
	 * previous one is recycled before each new pick.
	 */
	private Bitmap bitMap;

	private BitmapManager bmpManager;

	/**
	 * Server record of the last successful upload; null or an empty path blocks publishing, and a
	 * failed upload resets it to null.
	 */
	private Upld upldFile;

	private Context context;

	private ProgressDialog processDialog = null;
	
	/**
	 * Display density, used in upldIMG to turn 8dp margins into pixels.
	 */
	private float scale = 1.0f;

	/**
	 * Target file of the pending camera capture, set just before the camera is launched.
	 */
	private String filePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_layout);

		bmpManager = new BitmapManager();
		this.context = PublishActivity.this;

		this.add_art = (ImageView) findViewById(R.id.art_add);
		this.art = (ImageView) findViewById(R.id.art_pic);
		this.upld = (FrameLayout) findViewById(R.id.upld_area);
		this.desc = (EditText) findViewById(R.id.art_desc);
		this.clsSpinner = (Spinner) findViewById(R.id.cls);

		setActionBarLayout(this, R.layout.actionbar_layout_wr);

		scale = context.getResources().getDisplayMetrics().density;
		initPage();

		// Restores the camera target after the activity was recreated while the camera app ran, so
		// the CAMERA_WITH_DATA branch can still open the file.
		if(savedInstanceState != null){
			String path = savedInstanceState.getString(File_Path);
			if(path != null && !"".equals(path)){
				filePath = path;
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only a non-empty path is saved; otherwise the key is absent and onCreate leaves filePath
		// empty.
		if(filePath != null && !"".equals(filePath)){
			outState.putString(File_Path, filePath);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 设置自定义Actionbar布局
	 * @param context
	 * @param resId
	 */
	private void setActionBarLayout(Activity context, int resId) {
		// Without an action bar neither the return nor the publish button gets a listener, so
		// publishing is only reachable when getActionBar returns a bar.
		ActionBar actionBar = context.getActionBar();
		if (null != actionBar) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflator.inflate(resId, null);
			ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			actionBar.setCustomView(v, layout);

			v.findViewById(R.id.return_btn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Leaving asks first when a picture was decoded or a description
							// typed; an empty form closes at once.
							if(bitMap != null || !"".equals(desc.getText().toString())){
								dialog();
							}else{
								finish();
							}
						}
					});
			v.findViewById(R.id.publish)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Publishing needs a finished upload; the picture is not sent again,
							// only the server path and size stored in upldFile.
							if (upldFile == null
									|| "".equals(upldFile.getPath())) {
								Toast.makeText(getApplicationContext(), "文件为空", Toast.LENGTH_SHORT)
										.show();
							} else {
								processDialog = UIHelper.showProgressDialog(PublishActivity.this, "提交中...");
								ArtPublish artPublish = new ArtPublish();
								User user = ActivityGlobal.getCurrentUser();
								// A fresh random UUID per press gives each submission its own id.
								artPublish.setId(UUID.randomUUID().toString());
								artPublish.setZuop(upldFile.getPath());
								artPublish.setWidth(upldFile.getWidth());
								artPublish.setHeight(upldFile.getHeight());
								artPublish.setMiaos(desc.getText().toString());
								artPublish.setLeix(classCode);
								artPublish.setJib(user.getJieb());
								artPublish.setKehID(user.getId());

								RestClient.art_publish(artPublish,
										new IJsonModelData() {

											@Override
											public void onReturn(Response data) {
												// The progress dialog is dismissed whatever the
												// result; on success addRefresh("Arts") is called
												// before closing, on failure the form stays open for
												// another try.
												processDialog.dismiss();
												if (data.getErrCode() == RestClient.SUCCESS_CODE) {
													ActivityGlobal
															.addRefresh("Arts");
													finish();
												} else {
													Toast.makeText(
															getApplicationContext(),
															"发布失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										});
							}

						}
					});
		}
	}

	private void initPage() {
		// All three tap targets open the same two-item sheet; this activity is the listener, and
		// onItemClick treats position 0 as camera and 1 as gallery.
		this.upld.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				context.setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet menuView = new ActionSheet(context);
				menuView.setCancelButtonTitle("取消");
				menuView.addItems("拍照", "相册");
				menuView.setItemClickListener((ActionSheet.MenuItemClickListener) context);
				menuView.setCancelableOnTouchMenuOutside(true);
				menuView.showMenu();
			}
		});

		this.add_art.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				context.setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet menuView = new ActionSheet(context);
				menuView.setCancelButtonTitle("取消");
				menuView.addItems("拍照", "相册");
				menuView.setItemClickListener((ActionSheet.MenuItemClickListener) context);
				menuView.setCancelableOnTouchMenuOutside(true);
				menuView.showMenu();
			}
		});

		this.art.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.setTheme(R.style.ActionSheetStyleIOS7);
				ActionSheet menuView = new ActionSheet(context);
				menuView.setCancelButtonTitle("取消");
				menuView.addItems("拍照", "相册");
				menuView.setItemClickListener((ActionSheet.MenuItemClickListener) context);
				menuView.setCancelableOnTouchMenuOutside(true);
				menuView.showMenu();
			}
		});

		// If this request fails the spinner stays empty and classCode stays empty.
		RestClient.topCLs(new IJsonModelData() {
			@Override
			public void onReturn(Response data) {
				if (data.getErrCode() == RestClient.SUCCESS_CODE) {
					TopCls t = (TopCls) data;
					classes = t.getClasses();

					List<String> tmp = new ArrayList<String>();
					// Only display values go into the adapter; the codes stay in classes at the
					// same index.
					for (Code i : classes) {
						tmp.add(i.getVal());
					}
					ArrayAdapter<String> sa1 = new ArrayAdapter<String>(context,
							R.layout.spinner_layout, tmp);
					sa1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

					clsSpinner.setAdapter(sa1);
					clsSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									// Selection works by position: choosing item 2 sets classCode
									// to classes.get(2).getCode(); picking the current code again
									// leaves it as is.
									if (!classCode.equals(classes.get(arg2)
											.getCode())) {
										classCode = classes.get(arg2)
												.getCode();
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {

								}
							});
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns early, leaving the previous bitmap and upload untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		// The old bitmap is recycled before a new one is decoded, releasing its pixel memory.
		if (bitMap != null && !bitMap.isRecycled()) {
			bitMap.recycle();
		}
		ContentResolver cr = this.getContentResolver();
		BitmapFactory.Options bfoptions = new BitmapFactory.Options();
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			try {
				Uri uri = data.getData();
				// inSampleSize 2 halves each dimension, so a 4000x3000 photo decodes as 2000x1500
				// and needs a quarter of the memory.
				bfoptions.inSampleSize = 2;
				InputStream in = cr.openInputStream(uri);
				bitMap = BitmapFactory.decodeStream(in, null, bfoptions);
				in.close();
				// The media store path is looked up only to read the EXIF rotation; with no DATA
				// column or no row, path stays null and rotation 0 is used.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = null;
				if (column_index >= 0 && cursor.moveToFirst())
					path = cursor.getString(column_index);
				if (bitMap != null) {
					upldIMG(bitMap, path == null ? 0 : BitmapManager.readPictureDegree(path));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case CAMERA_WITH_DATA:
			try {
				// The camera wrote to filePath as set in onItemClick; the result Intent itself is
				// not read.
				File fileTemp = new File(filePath);
				Uri uri = Uri.fromFile(fileTemp);
				bfoptions.inSampleSize = 2;
				InputStream in = cr.openInputStream(uri);
				bitMap = BitmapFactory.decodeStream(in, null, bfoptions);
				in.close();
				if (bitMap != null) {
					upldIMG(bitMap, BitmapManager.readPictureDegree(fileTemp.getAbsolutePath()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		default:break;
		}
	}

	/**
	 * Shows a progress dialog and uploads the bitmap with its rotation in degrees; on success it
	 * swaps the add placeholder for the image loaded back from the server URL and resizes both
	 * views to the upload's aspect ratio.
	 */
	private void upldIMG(final Bitmap bitmap, int degree) {
		if (bitmap == null) {
			Toast.makeText(getApplicationContext(), "文件是空的", Toast.LENGTH_SHORT)
					.show();
			art.setVisibility(View.INVISIBLE);
			add_art.setVisibility(View.VISIBLE);
		}
		try {
			processDialog = UIHelper.showProgressDialog(this, "上传中...");
			RestClient.uploadFile(context, bitmap, degree, new IJsonModelData() {
				@Override
				public void onReturn(Response data) {
					processDialog.dismiss();
					if (RestClient.SUCCESS_CODE != data.getErrCode()) {
						Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
						upldFile = null;
					} else {
						Upld response = (Upld) data;
						upldFile = response;
						add_art.setVisibility(View.INVISIBLE);
						art.setVisibility(View.VISIBLE);

						String imagePath = RestClient.imgURL(response.getPath());
						Log.d("demo.error", imagePath);
						bmpManager.loadBitmap(imagePath, art);
						
						// The image spans the screen width minus two 8dp margins at the uploaded
						// aspect ratio: a 1000x1500 upload on a 1080 px screen at density 3 gives
						// 1.5 * (1080 - 48) = 1548 px, and the frame adds 48 for 1596.
						ViewGroup.LayoutParams para = art.getLayoutParams();
						int screenWidth = Utils.getScreenWidth(context);
						para.height = (int) ((upldFile.getHeight() / (float) upldFile.getWidth()) * (screenWidth - scale * 8 * 2));
						art.setLayoutParams(para);
						
						ViewGroup.LayoutParams paraUp = upld.getLayoutParams();
						paraUp.height = para.height + (int) (scale * 8 * 2);
						upld.setLayoutParams(paraUp);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(int itemPosition) {
		switch (itemPosition) {
		case 0:
			// Capture needs mounted external storage for the output file; otherwise a toast is
			// shown and no camera starts.
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				try {
					// filePath is recorded before launching so onActivityResult and
					// onSaveInstanceState can find the capture file.
					File fileTemp = FileUtils.initANewFile();
					filePath = fileTemp.getPath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileTemp));
					startActivityForResult(intent, CAMERA_WITH_DATA);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "缺少SD卡", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			try {
				Intent intent = new Intent();
				// Any image type through ACTION_GET_CONTENT; a missing handler is only logged.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
			} catch (ActivityNotFoundException ex) {
				ex.printStackTrace();
			}
			break;
		default:break;
		}
	}
	/**
	 * Confirming discards the form by finishing; cancelling returns to editing.
	 */
	protected void dialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage("作品尚未发布，返回将丢失作品信息，确定退出吗?");
	    builder.setTitle("提示");
	    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
	      }
	    });
	    builder.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
	      @Override
	      public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	      }
	    });
	    builder.create().show();
	  }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//监控/拦截/屏蔽返回键
		boolean isTrue;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// Same rule as the return button: back is intercepted only while a picture or text
			// exists, otherwise it closes normally.
			if(bitMap != null || !"".equals(desc.getText().toString())){
				dialog();
				isTrue = false;
			}else{
				isTrue = super.onKeyDown(keyCode, event);
			}
		} else {
			isTrue = super.onKeyDown(keyCode, event);
		}
		return isTrue;
	}
}
