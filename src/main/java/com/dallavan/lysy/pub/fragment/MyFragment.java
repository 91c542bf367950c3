/*
 * Shows the profile screen: a header card sized to the screen width, the login and verification
 * state, and rows that open other screens through ARouter routes, several of them behind login and
 * ID-number checks. Tapping the avatar starts a chain of activity results: a camera capture or
 * album pick goes to the system crop activity, and a returned crop triggers an upload whose
 * returned URL becomes the session user's header. capturePath and cropPath carry file paths
 * between these steps, and capturePath is kept in the saved state across recreation. EventBus
 * events from other screens refresh the header card while the view exists.
 */
package com.dallavan.lysy.pub.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.event.CompleteInfoSuccessEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.event.UpdateCertificatedStatusEvent;
import com.dallavan.baselib.net.UploadTask;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DimenUtil;
import com.dallavan.baselib.util.ScreenUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.UriUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.arouter.interceptor.DefaultNavigationCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 个人中心
 */
public class MyFragment extends BaseFragment {

	/**
	 * Request codes told apart in onActivityResult; camera and album results lead to REQUEST_CUT,
	 * whose result starts the upload. Album picks use PHOTO_PICK on API 24+ and REQUEST_ALBUM
	 * below it.
	 */
	private static final int REQUEST_CAMERA = 2;
	private static final int REQUEST_CUT = 3;
	private static final int REQUEST_ALBUM = 23;
	private static final int PHOTO_PICK = 24;

	@BindView(R.id.top_layout)
	RelativeLayout mTopLayout;
	@BindView(R.id.header_iv)
	CircleImageView mHeaderIv;
	@BindView(R.id.name_tv)
	TextView mNameTv;
	@BindView(R.id.certificate_iv)
	ImageView mCertificateIv;
	@BindView(R.id.my_family_layout)
	LinearLayout mMyFamilyLayout;
	@BindView(R.id.record_appoint_layout)
	LinearLayout mRecordAppointLayout;
	@BindView(R.id.complete_info_layout)
	LinearLayout mCompleteInfoLayout;
	@BindView(R.id.account_query_layout)
	LinearLayout mAccountQueryLayout;
	@BindView(R.id.about_layout)
	LinearLayout mAboutLayout;
	@BindView(R.id.setting_layout)
	LinearLayout mSettingLayout;
	@BindView(R.id.login_tv)
	RoundTextView mLoginTv;

	//拍照保存路径
	private String capturePath;
	//上传时从请求裁剪图片后保存的图片路径
	private String cropPath;

	/**
	 * Set in onCreateView and released in onDestroyView; unbind nulls every bound view field, so
	 * nothing may touch the views after that.
	 */
	Unbinder unbinder;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A camera result can reach a fragment recreated while the camera app was open
		if (savedInstanceState != null) {
			capturePath = savedInstanceState.getString("capturePath");
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.app_fragment_my, container, false);
		unbinder = ButterKnife.bind(this, rootView);
		// Paired with the unregister in onDestroyView. Every @Subscribe handler below touches the
		// bound views.
		EventBus.getDefault().register(this);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the bound views, so it must run after onCreateView has bound them.
		initTopLayout();
		bindClickListeners();
	}

	/**
	 * 初始化顶部的信息
	 */
	private void initTopLayout() {
		//宽度
		int width = ScreenUtil.getScreenWidth() - DimenUtil.getDimen(R.dimen.dp_30);
		// Example: on a 1080px-wide screen where dp_30 resolves to 90px, width is 990 and height
		// 990*240/690 = 344 with integer division, keeping a 690:240 card ratio.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mTopLayout.getLayoutParams();
		params1.width = width;
		params1.height = width * 240 / 690;
		mTopLayout.setLayoutParams(params1);

		// Only the first state comes from the session here; later changes arrive through the
		// EventBus handlers below.
		if (UserSession.isLogin()) {
			showLoggedInState();
		} else {
			showLoggedOutState();
		}
	}

	@SuppressLint("CheckResult")
	private void bindClickListeners() {
		//登陆按钮
		ClickUtil.setOnClick(mLoginTv, o -> openLogin(o));

		//认证状态
		ClickUtil.setOnClick(mCertificateIv, o -> openCertificate(o));

		//我的家庭
		ClickUtil.setOnClick(mMyFamilyLayout, o -> openMyFamily(o));

		//预约记录
		ClickUtil.setOnClick(mRecordAppointLayout, o -> openAppointRecord(o));

		//点击头像
		ClickUtil.setOnClick(mHeaderIv, o -> onHeaderClick(o));

		//完善信息
		ClickUtil.setOnClick(mCompleteInfoLayout, o -> openCompleteInfo(o));

		//账户查询
		ClickUtil.setOnClick(mAccountQueryLayout, o -> openAccountQuery(o));

		//设置
		ClickUtil.setOnClick(mSettingLayout, o -> openSetting(o));

		//关于
		ClickUtil.setOnClick(mAboutLayout, o -> openAbout(o));

	}

	private static void openLogin(View v) {
		ARouter.getInstance().build("/account/LoginActivity").navigation();
	}

	/**
	 * mCertificateIv is visible only in the logged-in state, so the session user is read without a
	 * login check; an already verified user's tap does nothing.
	 */
	private void openCertificate(View v) {
		if (!UserSession.getLoginUser().isCertificated()) {
			//未认证
			//跳转到认证
			ARouter.getInstance().build("/family/CertificateActivity")
					.withParcelable("familyVo", UserSession.getLoginFamilyVo())
					.navigation(getActivity(), new DefaultNavigationCallback());
		}
	}

	private void openMyFamily(View v) {
		ARouter.getInstance().build("/family/MyFamilyListActivity")
				.navigation(getActivity(), new DefaultNavigationCallback());
	}

	private void openAppointRecord(View v) {
		ARouter.getInstance().build("/appoint/AppointRecordActivity")
				.navigation(getActivity(), new DefaultNavigationCallback());
	}

	private void onHeaderClick(View v) {
		if (checkLoggedIn()) {
			//判断是否认证/完善信息
			if (checkCertificateInfo()) {


				showPhotoDialog();
			}
		}
	}

	/**
	 * isCanModify is passed as the negation of hasCertificated(), so the flag is true only while
	 * the family record is unverified.
	 */
	private static void openCompleteInfo(View v) {
		if (UserSession.isLogin()) {
			FamilyVo familyVo = UserSession.getLoginFamilyVo();
			//跳转到完善信息
			ARouter.getInstance().build("/family/CompleteInfoActivity")
					.withParcelable("familyVo", familyVo)
					.withBoolean("isCanModify", !familyVo.hasCertificated())
					.navigation();
		} else {
			ToastUtil.show("请先登录");
			ARouter.getInstance().build("/account/LoginActivity").navigation();
		}
	}

	private void openAccountQuery(View v) {
		if (checkLoggedIn()) {
			//判断认证/完善信息
			if (checkCertificateInfo()) {
				ARouter.getInstance().build("/recharge/AccountQueryActivity").navigation(getActivity(), new DefaultNavigationCallback());
			}
		}
	}

	private static void openSetting(View v) {
		ARouter.getInstance().build("/app/SettingActivity").navigation();
	}

	private static void openAbout(View v) {
		ARouter.getInstance().build("/app/AboutActivity").navigation();
	}

	/**
	 * The dialog is 85% of the screen width, e.g. 918px on a 1080px screen; the camera and album
	 * rows dismiss it before starting their flow.
	 */
	private void showPhotoDialog() {
		Dialog dialog = new Dialog(baseContext, R.style.CustomDialog);
		//获取模块控件
		View view = LayoutInflater.from(baseContext).inflate(R.layout.app_dialog_select_pic, null);
		dialog.setContentView(view, new LinearLayout.LayoutParams(ScreenUtil.getScreenWidth() * 85 / 100,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		//拍照
		ClickUtil.setOnClick(view.findViewById(R.id.camera_tv), o -> onCameraClick(dialog, o));

		//去相册中拿
		ClickUtil.setOnClick(view.findViewById(R.id.album_tv), o -> onAlbumClick(dialog, o));

		//取消
		view.findViewById(R.id.cancel_tv).setOnClickListener(o -> onCancelClick(dialog, o));

		dialog.show();
	}

	private void onCameraClick(Dialog dialog, View view) {
		dialog.dismiss();

		//先判断权限
		checkCameraPermission();
	}

	private void onAlbumClick(Dialog dialog, View view) {
		dialog.dismiss();

		pickPhotoFromAlbum();
	}

	private static void onCancelClick(Dialog dialog, View view) {
		dialog.dismiss();
	}

	private void checkCameraPermission() {
		// Below API 23 permissions are granted at install, so capture starts at once. Request code
		// 1 is matched in onRequestPermissionsResult, which resumes capturePhoto on grant; with no
		// attached activity nothing happens.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (hasPermission(Manifest.permission.CAMERA)) {
				//有摄像头权限了
				capturePhoto();
			} else {
				//没有权限
				if (getActivity() != null) {
					ActivityCompat.requestPermissions(getActivity(),
							new String[]{Manifest.permission.CAMERA},
							1);
				}
			}
		} else {
			capturePhoto();
		}
	}

	private void capturePhoto() {
		if (isSdCardMounted()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			//存图片路径
			capturePath = newCapturePath();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(capturePath));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置Uri读权限
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//设置Uri写权限
			} else {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
			}

			startActivityForResult(intent, REQUEST_CAMERA);
		} else {
			ToastUtil.show("SD卡不可用!");
		}
	}

	private void pickPhotoFromAlbum() {
		if (isSdCardMounted()) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(newPhotoPath()));
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityForResult(intent, PHOTO_PICK);
			} else {
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		} else {
			ToastUtil.show("SD卡不可用!");
		}
	}

	/**
	 * The authority must match a provider declared for the app and the path must lie under one of
	 * its configured roots, or getUriForFile throws IllegalArgumentException.
	 */
	private Uri getFileUri(String path) {
		return FileProvider.getUriForFile(baseContext, "com.dallavan.lysy.pub.provider", new File(path));
	}

	/**
	 * Each call gives a fresh timestamped name such as <storage dir>headerCapture<millis>.jpg; the
	 * directory string is joined directly, so it has to end with a separator.
	 */
	private String newCapturePath() {
		return UserSession.getStorageDir() + "headerCapture" + System.currentTimeMillis() + ".jpg";
	}

	private String newPhotoPath() {
		return UserSession.getStorageDir() + "headerPhoto" + System.currentTimeMillis() + ".jpg";
	}

	private String newCropPath() {
		return UserSession.getStorageDir() + "headerCrop" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * SDCard是否可用
	 */
	private boolean isSdCardMounted() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 确认是否有权限
	 */
	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(
				baseContext, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Created on first upload and reused; each upload call sets the URL, uid and file again.
	 */
	private UploadTask uploader;

	/**
	 * Sends the file at cropPath, which cropImage set before launching the crop; the loading
	 * dialog opened here is closed in onFinish.
	 */
	private void uploadHeader() {
		showLoadingDialog("头像上传中...");
		if (uploader == null) uploader = new UploadTask();
		uploader.setUrl("upload/header")
				.addParameter("uid", UserSession.getLoginUser().id + "")
				.setFiles(new String[]{cropPath})
				.onSuccess((code, data, msg) -> onUploadResult(code, data, msg))
				.onFail((code, msg) -> onUploadError(code, msg))
				.onFinish(() -> dismissLoadingDialog())
				.upload();
	}

	/**
	 * Values arrive in onSuccess order (code, data, msg), so `data` here holds the second value,
	 * used as the new header URL. If it is empty, the server's message (`msg`) is shown as the error.
	 */
	private void onUploadResult(String code, String data, String msg) {
		if (!TextUtils.isEmpty(data)) {
			// The changed user is passed back to setLoginUser so the session takes the new header,
			// then the avatar is reloaded from that URL.
			UserSession.getLoginUser().header = data;
			UserSession.setLoginUser(UserSession.getLoginUser());
			loadHeader(data);
			ToastUtil.show("头像上传成功");
		} else {
			ToastUtil.show(msg);
		}
	}

	private static void onUploadError(int code, String msg) {
		ToastUtil.show(msg);
	}

	/**
	 * 裁剪图片
	 */
	public void cropImage(Uri uri) {
		// A null URI, e.g. from a pick that returned no data, is ignored and no crop starts.
		if (uri == null) {
			return;
		}

		//生成后的图片
		cropPath = newCropPath();

		Intent intent = new Intent("com.android.camera.action.CROP");

		// On API 24+ the source is a content URI and the output goes in the "output" extra; below
		// that, on API 19+ the source is turned into a file path by UriUtil, and the intent gets
		// no data when that path is null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri cropUri = Uri.fromFile(new File(cropPath));

			intent.setDataAndType(uri, "image/*");//sourceUrl,原始图片的Uri,如file:///storage/sdcard0/temp.jpg也可以是content://media/external/images/media/122,图片的具体路径视情况而定。
			intent.putExtra("output", cropUri);//outputUrl是返回图片的路径，可随意指定，剪切后的图片会保存到该地址，如file:///storage/sdcard0/temp.png。
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//设置Uri读权限
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);//设置Uri写权限
		} else {
			//outputUrl
			Uri picCroppedUri = Uri.fromFile(new File(cropPath));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String path = UriUtil.getPath(baseContext, uri);
				if (path != null) {
					intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
				}
			} else {
				intent.setDataAndType(uri, "image/*");
			}
			//指定返回文件
			intent.putExtra(MediaStore.EXTRA_OUTPUT, picCroppedUri);
		}
		//设置裁剪
		intent.putExtra("crop", "true");
		//宽/高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//设置输出尺寸
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		//不返回bitmap
		intent.putExtra("return-data", false);
		//否是开启脸部识别
		intent.putExtra("noFaceDetection", false);
		//设置图片输出类型
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		//输出处理好的图片
		startActivityForResult(intent, REQUEST_CUT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches decide by whether the capture file exists or the result intent is non-null.
		switch (requestCode) {
			case REQUEST_CAMERA:
				// capturePath comes from capturePhoto or, after recreation, from the state
				// restored in onCreate.
				File captureFile = new File(capturePath);
				if (captureFile.exists()) {
					if (isSdCardMounted()) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// Wrapped as a FileProvider URI on API 24+, the same way capturePhoto
							// passed it out.
							cropImage(getFileUri(capturePath));
						} else {
							cropImage(Uri.fromFile(new File(capturePath)));
						}
					} else {
						ToastUtil.show("未找到存储卡，无法存储照片！");
					}
				}
				break;

			case REQUEST_ALBUM:
				if (data != null) {
					Uri uri = data.getData();  //从系统表库中获得Uri
					cropImage(uri);
				}
				break;

			case REQUEST_CUT:
				// A non-null result intent is taken as a finished crop; the upload reads cropPath,
				// not this intent.
				if (data != null) {
					//开启上传
					uploadHeader();
				}
				break;

			case PHOTO_PICK:
				if (data != null) {
					Uri pickedUri = data.getData();
					String path = UriUtil.getPath(baseContext, pickedUri);
					// A picked image with no local path is cropped as returned
					cropImage(path == null ? pickedUri : getFileUri(path));
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1) {
			// An empty grantResults, as from a cancelled request, counts as denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//用户同意授权
				capturePhoto();
			} else {
				ToastUtil.show("相机权限被拒绝，无法拍照");
			}
		}
	}

	/**
	 * Returns false after sending the user to login, so callers just stop.
	 */
	private boolean checkLoggedIn() {
		if (!UserSession.isLogin()) {
			ToastUtil.show("请先登录");
			ARouter.getInstance().build("/account/LoginActivity").navigation();
			return false;
		}
		return true;
	}

	private boolean checkCertificateInfo() {
		// A null or empty ID number blocks the action and opens the info screen with editing
		// allowed.
		if (TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
			ToastUtil.show("证件号码还未填写，请先完善信息");
			ARouter.getInstance().build("/family/CompleteInfoActivity").withBoolean("isCanModify", true).navigation();
			return false;
		}
		return true;
	}

	private void loadHeader(String header) {
		// A random UUID signature gives every load a new cache key, so Glide fetches again instead
		// of showing a cached avatar for the same URL; a failed load shows the default drawable.
		Glide.with(baseContext).load(header)
				.apply(new RequestOptions()
						.signature(new ObjectKey(UUID.randomUUID().toString()))
						.placeholder(R.drawable.app_header_default)
						.error(R.drawable.app_header_default))
				.into(mHeaderIv);
	}

	/**
	 * Reads the session user anew on each call, so event handlers can use it after another screen
	 * changed the user.
	 */
	private void showLoggedInState() {
		mLoginTv.setVisibility(View.GONE);
		loadHeader(UserSession.getLoginUser().header);

		mNameTv.setVisibility(View.VISIBLE);
		mNameTv.setText(UserSession.getLoginUser().realname);

		mCertificateIv.setVisibility(View.VISIBLE);
		if (UserSession.getLoginUser().isCertificated()) {
			mCertificateIv.setImageResource(R.drawable.app_certificated);
		} else {
			mCertificateIv.setImageResource(R.drawable.app_not_certificate);
		}
	}

	private void showLoggedOutState() {
		mLoginTv.setVisibility(View.VISIBLE);
		mHeaderIv.setImageResource(R.drawable.app_header_default);

		mNameTv.setVisibility(View.GONE);

		mCertificateIv.setVisibility(View.GONE);
	}

	@Override
	public void onDestroyView() {
		// Unbinding and unregistering both happen here, so no subscriber runs against the nulled
		// view fields.
		super.onDestroyView();
		unbinder.unbind();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLoginSuccessEvent(LoginSuccessEvent event) {
		showLoggedInState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCompleteInfoSuccessEvent(CompleteInfoSuccessEvent event) {
		showLoggedInState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onCertificateSuccessEvent(CertificateSuccessEvent event) {
		// Only a successful verification changes the icon; a failed event leaves it as it was.
		if (event.success) {
			mCertificateIv.setImageResource(R.drawable.app_certificated);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onUpdateCertificatedStatusEvent(UpdateCertificatedStatusEvent event) {
		// Every such event resets the icon to the unverified image, whatever the event holds.
		mCertificateIv.setImageResource(R.drawable.app_not_certificate);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLogoutEvent(LogoutEvent event) {
		showLoggedOutState();
	}
}
