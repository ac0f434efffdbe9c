/*
 * Shows one lift's maintenance checklist as one tab per check item, lets the worker photograph
 * each item with a server-timestamped watermark, and then hands the filled list to a marking step.
 * The item list comes from MaintanceModel's saved result when it has items, otherwise from WorkApi
 * for the chosen maintenance kind. showData turns the list into WorkMaintancePartView pages, which
 * are held in views and shown through MyAdapter. Taking a photo needs a fixed order of calls: a
 * WorkPartTakePhoto event fetches server time, only success opens the camera, and onActivityResult
 * watermarks the file and attaches both paths to the item on the current tab.
 */
package com.dalrozo.propertymanagement.fragment.work.partmain;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.jpush.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseActivity;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.core.SPUtils;
import com.dalrozo.propertymanagement.core.SpConstant;
import com.dalrozo.propertymanagement.model.MaintanceModel;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.OtherAPI;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.other.GetServerTimeResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbItemListResult;
import com.dalrozo.propertymanagement.network.result.work.WbItem;
import com.dalrozo.propertymanagement.util.bitmap.CreateWatermarkUtils;
import com.dalrozo.propertymanagement.util.compresshelper.CompressHelper;
import com.dalrozo.propertymanagement.util.logger.MyLog;
import com.dalrozo.propertymanagement.view.PickerView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class WorkMaintanceFragment extends BaseFragment

{
	private                 ImageView          ivLeft, ivRight;
	/**
	 * Argument keys written by newInstance and read back in onViewCreated, plus the saved-state
	 * key for the JSON item list.
	 */
	private static final String LIFTID     = "LIFTID";
	private static final String NAME       = "name";
	private static final String CODE       = "CODE";
	private static final String STATE_SAVE = "STATE_SAVE";
	private TextView     tvTitle;
	private TextView     tvRight;
	private TextView     tvAddress;
	private TextView     tvCode;
	private TextView     tvSelect;
	private TabLayout    tabTitle;
	private ViewPager    vpPager;
	private String       liftID;
	private String       name;
	private String       code;
	private MyAdapter    adapter;
	private PickerView   mPickerView;
	Dialog  mDialogwindow;
	/**
	 * Index of the selected page, kept by the page listener. onActivityResult uses it to choose
	 * which item receives a new photo, so it must match an index in both WbItemList and views.
	 */
	private int currentPosition;

	/**
	 * Absolute path of the camera output file. It is also written to SPUtils, and onActivityResult
	 * reloads it from there rather than trusting this field.
	 */
	private String mCurrentPhotoPath;


	/**
	 * One page per item, in the same order as WbItemList after showData. The adapter reads this
	 * list directly for its count, pages and titles.
	 */
	private ArrayList<WorkMaintancePartView> views     = new ArrayList<>();
	/**
	 * Maintenance kind labels. A label's index is sent to the server as the type and stored as
	 * WbKind, so the order of these entries is part of the data.
	 */
	private ArrayList<String>                selects   = new ArrayList<>(4);
	/**
	 * Last list received or restored. The next-step checks and WorkMaintanceMarkFragment read it,
	 * and its WbItemList may still contain null entries, hence the null checks there.
	 */
	private GetWbItemListResult              result;
	/**
	 * Non-null items of the current list; these are the same objects the pages hold. It is
	 * restored from saved state as JSON in onCreate.
	 */
	private List<WbItem>                     WbItemList = new ArrayList<>();
	int currentSelect = 0;

	/**
	 * Server time in milliseconds for the watermark. Zero means no valid sync, and getWaterMark
	 * then refuses to build a picture.
	 */
	private long mServerTimestamp = 0;


	public static WorkMaintanceFragment  newInstance(String liftID, String name, String code) {
		Bundle args = new Bundle();
		args.putString(LIFTID, liftID);
		args.putString(NAME, name);
		args.putString(CODE, code);
		WorkMaintanceFragment fragment = new WorkMaintanceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.fragment_work_maintance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyLog.d("=== WorkMaintanceFragment onCreate In ===");
		// Restores the JSON list only if onSaveInstanceState wrote one; otherwise the field keeps
		// its empty default.
		if (null != savedInstanceState) {
			String tempData = savedInstanceState.getString(STATE_SAVE);
			MyLog.d("tempData = " + tempData);
			if (null != tempData) {
				WbItemList = new Gson().fromJson(tempData, new TypeToken<List<WbItem>>() {
				}.getType());
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		MyLog.d("=== WorkMaintanceFragment onSaveInstanceState In ===");
		// An empty list is not saved, so the key is absent and onCreate falls back to the empty
		// default.
		if (null != WbItemList && WbItemList.size() > 0) {
			outState.putString(STATE_SAVE, new Gson().toJson(WbItemList));
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		MyLog.d("=== WorkMaintanceFragment onViewCreated In ===");

		// Arguments are required here; an instance made without newInstance would fail on
		// getArguments().
		liftID = getArguments().getString(LIFTID);
		name = getArguments().getString(NAME);
		code = getArguments().getString(CODE);

		setSwipeBackEnable(false);
		ivLeft = (ImageView) findViewById(R.id.iv_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvCode = (TextView) findViewById(R.id.tv_code);
		tvSelect = (TextView) findViewById(R.id.tv_select);
		tabTitle = (TabLayout) findViewById(R.id.tab_title);
		vpPager = (ViewPager) findViewById(R.id.vp_pager);

		setTitleStr("电梯保养");
		tvAddress.setText(name);
		tvCode.setText(code);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHostActivity().finish();
			}
		});
		tvRight.setVisibility(View.VISIBLE);
		tvRight.setText("下一步");
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validates before leaving this step. An empty item list counts as a broken state:
				// saved data is cleared and the screen closes.
				if (result == null || null == result.WbItemList) return;
				if (result.WbItemList.size() == 0 ){
					MaintanceModel.clearMaintanceData();
					MaintanceModel.clearWoringLift();
					toast("状态异常!请重新填写数据");
					getHostActivity().finish();
					return;
				}

				// Three checks run in turn: remarks complete, at least one photo per item, no
				// empty photo file. Any failure shows a toast and blocks the next step, but the
				// later loops still run.
				boolean middleOk = true;
				for (WbItem item : result.WbItemList) {
					if (item != null && !item.check()) {
						toast("请完整填写未修复备注内容");
						middleOk = false;
						break;
					}
				}
				for (WbItem item : result.WbItemList) {
					if (item != null && item.localPics.size() == 0) {
						toast("每个关键点都必须拍照!");
						middleOk = false;
						break;
					}
				}
				for (WbItem item : result.WbItemList) {
					if (item != null) {
						for (String inner : item.localPics) {
							File file = new File(inner);
							try {
								// A missing file passes this check; only an existing zero-length
								// file fails. The break leaves only the inner loop over one item's
								// pictures, so later items are still checked.
								if (file.exists()) {
									if (file.length() == 0) {
										middleOk = false;
										toast("拍照图片被损坏，请重新选择照片!");
										break;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
				if (middleOk) {
					// The next fragment is started only from the permission callback's onSuccess,
					// with the current result and liftID.
					requestMyPermissions();
				}
			}
		});

		selects.clear();
		selects.add("半月保");
		selects.add("季保");
		selects.add("半年保");
		selects.add("年保");
		tvSelect.setText(selects.get(currentSelect));
		tvSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popDialog();
			}
		});

		tabTitle.setTabMode(TabLayout.MODE_FIXED);
		adapter = new MyAdapter();
		vpPager.setAdapter(adapter);
		vpPager.setOffscreenPageLimit(3);
		vpPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		tabTitle.setupWithViewPager(vpPager);
		// A saved result with items takes priority over a fetch. Its WbKind restores the label and
		// is used as an index into selects, so it must be 0 to 3.
		GetWbItemListResult temp = MaintanceModel.getWbresult();
		result = temp;
		if (temp != null && temp.WbItemList != null && temp.WbItemList.size() > 0) {
			showData(temp.WbItemList);
			currentSelect = temp.WbKind;
			tvSelect.setText(selects.get(currentSelect));
		} else {
			getMaintanceData(liftID, currentSelect);
		}

	}

	/**
	 * Rebuilds views from scratch with tabNum empty pages; showData fills them right after.
	 */
	private void initTabViews(int tabNum) {
		views.clear();
		for (int i = 0; i < tabNum; i++) {
			WorkMaintancePartView partView = new WorkMaintancePartView(getHostActivity());

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			partView.setLayoutParams(params);
			partView.setBaseActivity((BaseActivity) getHostActivity());
			views.add(partView);
		}
	}
	/**
	 * Drops null entries while keeping order; a null list gives an empty list. For example, [a,
	 * null, b] becomes [a, b], so b gets position 1.
	 */
	private List<WbItem> washWbItemList(List<WbItem> list){
		List<WbItem> newList=new ArrayList<>();
		if (null!=list){
			for (WbItem item:list){
				if (null!=item){
					newList.add(item);
				}
			}
		}
		return newList;
	}

	@TargetApi(23)
	private void requestMyPermissions() {
		BaseActivity activity = (BaseActivity) getHostActivity();
		activity.requestPermission(new BaseActivity.PermissionCallBack() {
			@Override
			public void onSuccess() {
				start(WorkMaintanceMarkFragment.newInstance(result, liftID) );
			}
		}, true, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
	}

	private void popDialog() {
		mDialogwindow = new Dialog(getHostActivity(), R.style.ActionSheetDialogStyle);
		Window window = mDialogwindow.getWindow();
		window.setGravity(Gravity.BOTTOM);
		mDialogwindow.setContentView(R.layout.dialog_trap_picker);
		// Padding is in pixels, and the dialog is then widened to the full display width so it
		// sits as a bottom sheet.
		window.getDecorView().setPadding(28, 0, 28, 20);
		WindowManager windowManager = getHostActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		WindowManager.LayoutParams lp = mDialogwindow.getWindow().getAttributes();
		lp.width = display.getWidth();
		mDialogwindow.getWindow().setAttributes(lp);
		mDialogwindow.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialogwindow.dismiss();
			}
		});
		mPickerView = (PickerView) mDialogwindow.findViewById(R.id.pv_trap_sum);
		TextView mTextView = (TextView) mDialogwindow.findViewById(R.id.dialog_title);
		mTextView.setText("保养类型");
		mDialogwindow.findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvSelect.setText(mPickerView.getPickerText());
				// The kind index is recovered from the label text, so the picker must return one
				// of the strings in selects exactly.
				currentSelect = selects.indexOf(tvSelect.getText().toString().trim());
				getMaintanceData(liftID, currentSelect);
				mDialogwindow.dismiss();
			}
		});
		// Offers every label, with the current kind preselected.
		mPickerView.setArray(selects.toArray(new String[selects.size()]), selects.get(currentSelect));
		mDialogwindow.show();
	}

	private void getMaintanceData(String liftID, int type) {
		startProgressBar("获取列表中...");
		// The kind goes out as a decimal string; for example, the second label sends "1".
		addToList(WorkApi.GetWbItemList(UserModel.getInstance().getUserId(), liftID, type + "")
				.subscribeWith(new MyDisposableSubscriber<GetWbItemListResult>(getDialogController()) {

					@Override
					public void onServerFail(BaseResult baseResult) {
						closePrograssBar();
						toast(baseResult.des);
					}

					@Override
					public void onSuccess(GetWbItemListResult getWbItemListResult) {
						result = getWbItemListResult;
						// Stamps the kind that was asked for, so a later saveData or restore can
						// show the right label.
						result.WbKind = currentSelect;
						if (getWbItemListResult != null && getWbItemListResult.WbItemList != null) {
							showData(getWbItemListResult.WbItemList);
						} else {
							// With no list, only the progress bar is closed; the pages shown
							// before stay in place.
							closePrograssBar();
						}
					}
				}));
	}

	/**
	 * Rebuilds pages from the given list and closes the progress bar on both the fetch and the
	 * cached path. notifyDataSetChanged together with POSITION_NONE makes the pager replace every
	 * page.
	 */
	private void showData(List<WbItem> WbItemList) {
		List<WbItem> list = washWbItemList(WbItemList);
		this.WbItemList.clear();
		this.WbItemList.addAll(list);
		tabTitle.removeAllTabs();
		initTabViews(list.size());
		for (int i = 0; i < list.size(); i++) {
			try {
				WbItem item = list.get(i);
				// Register code, address and position are copied onto each item; the watermark
				// later reads registerCode and address from it.
				item.registerCode = code;
				item.address = name;
				item.position = i;
				views.get(i).setWbItem(item);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
		closePrograssBar();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.d("mCurrentPhotoPath:" + mCurrentPhotoPath);
		// The path is reloaded from SPUtils because it must survive even if the fragment is
		// recreated while the camera app is open.
		mCurrentPhotoPath = SPUtils.getString(SpConstant.TEMPPHOTOFILE);
		// Request code 1 is the one openCamera uses.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// If this path is already attached to the item, the result is ignored, so the same
				// file is never added twice.
				for (String picPath : WbItemList.get(currentPosition).localPics) {
					if (picPath != null && picPath.equals(mCurrentPhotoPath)) {
						return;
					}
				}
				MyLog.d("mCurrentPhotoPath:" + mCurrentPhotoPath);
				try {
					String wartMarkPath = getWaterMark(mCurrentPhotoPath, WbItemList.get(currentPosition).registerCode, WbItemList.get(currentPosition).address, WbItemList.get(currentPosition).LiftPart);
					// A null or empty watermark path adds nothing, so localPics and waterMarkPics
					// grow together and stay parallel.
					if (!TextUtils.isEmpty(wartMarkPath)) {
						WbItemList.get(currentPosition).localPics.add(mCurrentPhotoPath);
						WbItemList.get(currentPosition).waterMarkPics.add(wartMarkPath);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
						views.get(currentPosition).notifyData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null for an unreadable bitmap or a missing server time, an empty string if saving
	 * fails, and otherwise the saved file path.
	 */
	private String getWaterMark(String photo, String mRegisterCode, String mAddress, String mTitle) {
		File f = new File(photo);
		Bitmap bmp = CompressHelper.getDefault(getHostActivity()).compressToBitmap(f);
		if (bmp == null) {
			toast("请选择正常的图片!");
			return null;
		}
		if (0 == mServerTimestamp) {
			toast("日期同步失败，请重试!");
			return null;
		}
		int ss = bmp.getByteCount();
		MyLog.d("byteCount:-->>" + ss);
		// The first decode reads only the bounds; the second, at sample size 1, also fills
		// outWidth and outHeight.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photo, options);

		options.inSampleSize = 1;
		options.inJustDecodeBounds = false;
		BitmapFactory.decodeFile(photo, options);
		int width = options.outWidth;
		int height = options.outHeight;
		MyLog.d("width:" + width + "Height:" + height);
		// Swaps so width is the shorter side, which makes the output portrait-shaped whatever the
		// photo's orientation.
		if (width > height) {
			int temp = width;
			width = height;
			height = temp;
		}
		int newWidth=480;
		// For example, 4000x3000 becomes width 3000 and height 4000, and then newHeight =
		// 480*4000/3000 = 640. The integer division happens before the cast.
		int newHeight = (int) ((float) (newWidth * height / width));
		Bitmap newBitmap = CreateWatermarkUtils.resizeImage(bmp, newWidth, newHeight);
		int bgWidth = newBitmap.getWidth();
		newBitmap.getHeight();
		Drawable drawable = ContextCompat.getDrawable(getHostActivity(), R.drawable.diban);
		BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
		Bitmap bmpBase = bitmapDrawable.getBitmap();
		// The badge is a square one third of the scaled width, for example 160x160 for 480.
		bmpBase = CreateWatermarkUtils.resizeBitmap(bmpBase, bgWidth / 3, bgWidth / 3);
		// Date and time come from the server timestamp, not the device clock, formatted in the
		// device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		Date curDate = new Date(mServerTimestamp);
		String strdate = formatter.format(curDate);
		SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm:ss");
		String strdate2 = formatter2.format(curDate);
		bmpBase = CreateWatermarkUtils.createWatermark(bmpBase, strdate, strdate2, mRegisterCode, mAddress, UserModel.getInstance().getRealName() + " " + mTitle + " 日常保养");
		Bitmap bitmap3 = CreateWatermarkUtils.watermarkBitmap(newBitmap, bmpBase, "");
		String path = "";
		try {
			// Watermarked copies go under the app's internal files directory with a random UUID
			// name, so names do not collide.
			File sdCardDir = new File(getHostActivity().getFilesDir().getAbsolutePath() + "/watermark");
			File picFile = new File(sdCardDir, UUID.randomUUID().toString() + ".jpg");
			if (!picFile.exists()) {
				sdCardDir.mkdirs();
			}
			path = CreateWatermarkUtils.saveBitmap(bitmap3, picFile);
		} catch (IOException e) {
			e.printStackTrace();
			path = "";
		}
		return path;
	}

	@Override
	public void onPause() {
		super.onPause();
		saveData();
	}

	@Override
	public void onMainThreadEvent(MyEvent noEvent) {
		switch (noEvent.getTag()) {
			case SaveWorkMaintanceData:
				saveData();
				break;
			case WorkPartTakePhoto:
				Integer position = (Integer) noEvent.getObject();
				// A photo always starts with a fresh server-time sync; the camera only opens once
				// the sync succeeds.
				requestServerTime();
				break;
		}
	}

	private void requestServerTime() {
		startProgressBar("日期同步中...");
		OtherAPI.getServerTime().subscribeWith(new MyDisposableSubscriber<GetServerTimeResult>(getDialogController()) {
			@Override
			public void onServerFail(BaseResult baseResult) {
				closePrograssBar();
				toast("日期同步失败，请重试!");
				mServerTimestamp = 0;

			}

			@Override
			public void onSuccess(GetServerTimeResult getServerTimeResult) {
				closePrograssBar();
				// Only status 0 counts as success; anything else resets the timestamp so
				// getWaterMark refuses.
				if (getServerTimeResult != null && getServerTimeResult.status == 0) {
					mServerTimestamp = getServerTimeResult.getTimestamp();
					openCamera();
				} else {
					toast("日期同步失败，请重试!");
					mServerTimestamp = 0;
				}
			}
		});
	}

	private void openCamera() {
		try {
			// If the image file cannot be created, the IOException is logged and no camera opens.
			Intent pictureIntent = dispatchTakePictureIntent();
			startActivityForResult(pictureIntent, 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When no camera app resolves, the intent is returned without EXTRA_OUTPUT and no file is
	 * created.
	 */
	private Intent dispatchTakePictureIntent() throws IOException {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getHostActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			photoFile = createImageFile();

			Uri photoURI = null;
			if (photoFile != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					String authority = getHostActivity().getApplicationInfo().packageName + ".provider";
					photoURI = FileProvider.getUriForFile(getHostActivity().getApplicationContext(), authority, photoFile);

				} else {
					photoURI = Uri.fromFile(photoFile);
				}
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
			}
		}
		return takePictureIntent;
	}

	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
		String imageFileName = "JPEG_" + timeStamp + ".jpg";

		// Writes to the shared Pictures directory, which relies on the storage permission.
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

		if (storageDir.exists()) {

		} else {
			// mkdir creates only the last directory level; failing to create it aborts with
			// IOException.
			if (!storageDir.mkdir()) {
				Log.e("TAG", "Throwing Errors....");
				throw new IOException();
			}
		}
		File image = new File(storageDir, imageFileName);

		// Remember the path so onActivityResult can pick up the photo
		mCurrentPhotoPath = image.getAbsolutePath();
		SPUtils.putString(SpConstant.TEMPPHOTOFILE, mCurrentPhotoPath);

		MyLog.d(mCurrentPhotoPath);
		return image;
	}


	/**
	 * Builds a fresh result from the pages, skips pages without an item and records the current
	 * kind. This local variable shadows the field, so the field is left unchanged.
	 */
	private void saveData() {
		GetWbItemListResult result = new GetWbItemListResult();
		Log.e("WorkMaintanceFragment", "currentSelect" + currentSelect);
		result.WbKind = currentSelect;
		result.WbItemList = new ArrayList<>();
		for (WorkMaintancePartView item : views) {
			if (item.getWbItem() != null) {
				result.WbItemList.add(item.getWbItem());
			}
		}
		MaintanceModel.saveData(result);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/**
	 * Each page object is the view itself, taken from views; there are no separate fragments or
	 * holders.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check, because instantiateItem returns the added view as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's own view is removed; views may hold another kind's pages by now.
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// showData builds new pages: the pager drops every page it shows and adds them anew.
			return POSITION_NONE;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return views.get(position).getTitle();
		}

	}


}
