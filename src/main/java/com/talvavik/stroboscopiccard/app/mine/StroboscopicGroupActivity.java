/*
 * Lets the user build or edit a work made of an ordered list of pictures, each a Group row in a
 * RecyclerView, plus a title, a description and a picked location. flagjump selects the mode: 1
 * starts with an empty list, while 2 first loads an existing work by productionId and fills the
 * form and rows. On commit, rows without a server id are uploaded one at a time. Each file is
 * posted, and its returned genItemName is polled every four seconds until the server reports a
 * dataId. That id and thumb are written back onto the row before the next upload starts. When the
 * last upload finishes, or when none was needed, every row is sent with its on-screen position in
 * one JSON body and the activity closes.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ToastUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.DownloadApkActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.app.homepager.been.SportImage;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.adapter.MyAdapter;
import com.talvavik.stroboscopiccard.app.mine.adapter.startDragListener;
import com.talvavik.stroboscopiccard.app.mine.been.Group;
import com.talvavik.stroboscopiccard.app.mine.been.ImageProductionDetail;
import com.talvavik.stroboscopiccard.app.mine.been.Material;
import com.talvavik.stroboscopiccard.app.mine.been.QueryBeen;
import com.talvavik.stroboscopiccard.app.mine.been.UpImage;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.LoLog;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.dialog.GroupPhotoDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the adapter's drag listener and picture listener, so row events (drag handle, add
 * picture, delete, title edit) land here and change list directly.
 */
@SuppressWarnings("deprecation")
public class StroboscopicGroupActivity extends BaseActivity implements startDragListener, MyAdapter.addItemPictureListenter {
	/**
	 * Request code for the gallery pick. It, request_code, LOCATION_CODE and materialRequestCode
	 * must stay distinct because onActivityResult switches on them.
	 */
	protected static final int CHOOSE_PICTURE = 0;
	RecyclerView recyView;
	private ImageView ivRank;
	private ImageView ivback;
	private RelativeLayout relayoutTion;  //自定义位置
	private TextView tvLocation;  //自定义位置
	/**
	 * Rows shown by the adapter. MyAdapter is given this same instance, so changes are made in
	 * place and followed by notify calls.
	 */
	List<Group> list = new ArrayList<>();  //列表
	private MyAdapter adapter;
	ItemTouchHelper.Callback callback;
	private ItemTouchHelper itemTouchHelper;
	private LinearLayout linearAdd;
	private TextView tvCommit;
	/**
	 * Edit-mode split made at commit. Rows with an empty id still need an upload and go here; rows
	 * that already have an id go to NoChangeList.
	 */
	private List<Group> changList = new ArrayList<>();  //编辑需上传数据
	private List<Group> NoChangeList = new ArrayList<>();  //编辑不需上传数据
	/**
	 * Row index saved by addPicture. The gallery and material-library results are applied to the
	 * row at this index.
	 */
	private int mPosition;
	private final int request_code = 1;  //标签
	private Handler handler;
	private EditText etTheme, picture_et_info;
	protected static final int LOCATION_CODE = 17;
	/**
	 * True while drag sorting is on. ivRank toggles it and startDragItem checks it.
	 */
	private boolean flag = false;
	private File newfile;
	private String  city;  //城市
	private String  province;  //省份
	private String  district;  //区
	private double myLatitude, myLongitude; //经纬度
	private String token;
	private int upPosition = 0;
	/**
	 * Row count taken when commit is tapped; zero stops the commit with a prompt.
	 */
	private int imageSize = 0;
	/**
	 * Index into pictureList or changList of the row now being uploaded or polled. The query
	 * callbacks advance it, and a successful info post resets it to 0.
	 */
	private int mpositionImage = 0;
	/**
	 * Create-mode split: rows with no id, which need an upload, go here; rows picked from the
	 * material library, which carry an id, go to materialResultList.
	 */
	private List<Group> pictureList = new ArrayList<>();
	private List<Group> materialResultList = new ArrayList<>();
	/**
	 * The loaded work's material entries, passed to MaterialActivity in edit mode.
	 */
	private List<ImageProductionDetail.DataBean.MaterialBean> allMaterialBeanList = new ArrayList<>();
	//作品ID
	private String productionId;
	/**
	 * Rebuilt on each info post from the split lists.
	 */
	private List<Material> materialList;
	/**
	 * Token returned by the last upload, used as the query key while polling.
	 */
	private String genItemName;
	/**
	 * Thumb of the row with imagePosition 0, sent as the work's "thumb".
	 */
	private String thumbSavePath;
	/**
	 * 1 for create and 2 for edit, read from extras. It is also passed to MyAdapter and
	 * MaterialActivity.
	 */
	private int flagjump;
	/**
	 * Picks the jumpflag value that search() passes to CustomizeActivity.
	 */
	private int ishome;
	private final int materialRequestCode = 300;

	private GroupPhotoDialog groupPhotoDialog;
	private ExplorerAndApk.DataBean explorerAndApkData;
	/**
	 * Set true only after explorerAndApkData has been parsed. onSelf and shop do nothing until
	 * then, so they never read it before it is set.
	 */
	private boolean isJump;
	// 热点
	private ImageProductionDetail.DataBean.HotspotBean hotspot;
	private String autorotate;
	private ImageProductionDetail.DataBean.AngleOfViewBean angle_of_view;
	private ImageProductionDetail.DataBean.SoundBean sound;
	private ImageProductionDetail.DataBean.VoiceBean voice;

	@Override
	protected void initVariables() {

	}

	/**
	 * Extras are read before the adapter is built because flagjump is passed to MyAdapter.
	 */
	@Override
	protected void initView(@Nullable Bundle savedInstanceState) {
		setContentView(R.layout.activity_stroboscopic_group);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// With no extras, flagjump stays 0. loadData then loads nothing, and a commit passes
		// validation but enters neither upload branch.
		if (extras != null) {
			flagjump = extras.getInt("flagjump");
			ishome = extras.getInt("ishome");
			productionId = extras.getString("id");
		}
		initExplorerAndApk();
		initPhotoDialog();

		// Created on the UI thread; it carries the four-second poll retries, which onDestroy
		// clears.
		handler = new Handler();
		token = User.getInstance().getToken();
		recyView = (RecyclerView) findViewById(R.id.recyler);
		ivRank = (ImageView) findViewById(R.id.iv_rank);
		ivback = (ImageView) findViewById(R.id.iv_back);
		relayoutTion = (RelativeLayout) findViewById(R.id.relative_location);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		setOnClickSolveShake(relayoutTion, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The picker gets the current coordinates, which are 0,0 until a location has been
				// chosen.
				bundle.putDouble("myLatitude", myLatitude);
				bundle.putDouble("myLongitude", myLongitude);
				startActivityForResult(CustomLocationActivity.class, bundle, LOCATION_CODE);
			}
		});
		setOnClickSolveShake(ivback, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		linearAdd = (LinearLayout) findViewById(R.id.picture_linear_add);
		etTheme = (EditText) findViewById(R.id.picture_et_theme);
		picture_et_info = (EditText) findViewById(R.id.picture_et_info);
		adapter = new MyAdapter(list, this, flagjump);
		adapter.setDraglistener(this);
		adapter.setAddItemPictureListenter(this);
		recyView.setLayoutManager(new LinearLayoutManager(this));
		recyView.setAdapter(adapter);
		// Long-press drag is off, so a drag starts only through startDragItem. Rows move up and
		// down, and swipe flags are 0.
		callback = new ItemTouchHelper.Callback() {
			@Override
			public boolean isLongPressDragEnabled() {
				return false;
			}

			@Override
			public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
				return true;
			}

			@Override
			public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				int flag2 = 0;
				int flag1 = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
				return makeMovementFlags(flag1, flag2);  //dragflag 上下拖动 ,swipFlag 不可滑动
			}

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// onMove fires each time the dragged row passes another, so swapping both indices
				// keeps list in the shown order. Dragging row 0 down past rows 1 and 2 swaps (0,1)
				// and then (1,2).
				Collections.swap(list, viewHolder.getAdapterPosition(), target.getAdapterPosition());
				adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {  //滑动

			}
		};
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyView);
		tvCommit = (TextView) findViewById(R.id.tv_commit);
		setOnClickSolveShake(tvCommit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// A latitude and longitude that are both exactly 0 count as no location chosen.
				if (TextUtils.isEmpty(etTheme.getText().toString())) {
					ToastUtil.showShortToast("请输入标题");
				} else if (TextUtils.isEmpty(picture_et_info.getText().toString())) {
					ToastUtil.showShortToast("请输入简介");
				} else if (myLatitude == 0 && myLongitude == 0) {
					ToastUtil.showShortToast("请选择位置");
				} else {
					imageSize = list.size();
					if (imageSize != 0) {
						mpositionImage = 0;
						if (flagjump == 1) {  //生成作品
							pictureList.clear();
							materialResultList.clear();
							// Each row gets its current index as imagePosition before the split,
							// so the final material list can be sorted back into screen order
							// after the uploads. For rows [A with id, B, C], pictureList is [B(1),
							// C(2)] and materialResultList is [A(0)]. B and then C are uploaded,
							// and the body lists A, B, C with A's thumb as the cover.
							for (int i = 0; i < list.size(); i++) {
								if (TextUtils.isEmpty(list.get(i).getId())) {
									list.get(i).setImagePosition(i);
									pictureList.add(list.get(i));
								} else {
									list.get(i).setImagePosition(i);
									materialResultList.add(list.get(i));
								}
							}
							if (pictureList.size() != 0) {
								commit(mpositionImage);
							} else {
								// Nothing to upload, so the info is posted at once.
								showProgress(false);
								commitInfo();
							}
						} else if (flagjump == 2) { //编辑模式
							changList.clear();
							NoChangeList.clear();
							// The split here matches the create branch, except that the result
							// goes to changList and NoChangeList.
							for (int i = 0; i < list.size(); i++) {
								if (TextUtils.isEmpty(list.get(i).getId())) {
									list.get(i).setImagePosition(i);
									changList.add(list.get(i));
								} else {
									list.get(i).setImagePosition(i);
									NoChangeList.add(list.get(i));
								}
							}
							if (changList.size() != 0) {
								editCommitList(mpositionImage);
							} else {
								showProgress(false);
								editCommitInfo();
							}
						}
					} else {
						ToastUtil.showShortToast("请上传您的作品文件");
					}
				}
			}
		});
		setOnClickSolveShake(linearAdd, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(CustomtomGroupNameActivity.class, request_code);
			}
		});
		setOnClickSolveShake(ivRank, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flag) {
					flag = false;
				} else {
					ToastUtils.showShortToast("可以进行拖拽排序了");
					flag = true;
				}
			}
		});
	}

	/**
	 * Uploads the changList row at the given index. It first stops if any pending row lacks a
	 * local path, for example a row added from a label with no picture chosen. Only the current
	 * file's name is checked for Chinese characters; later rows are checked when their turn comes.
	 * The parameter shadows the field that editQueryProgress reads, and callers pass the field's
	 * value, so the two agree.
	 */
	private void editCommitList(int mpositionImage) {
		boolean isHasPath = false;
		for (int i = 0; i < changList.size(); i++) {
			if (TextUtils.isEmpty(changList.get(i).getPath())) {
				isHasPath = true;
				break;
			}

		}
		if (isHasPath) {
			ToastUtil.showShortToast("请选择图片上传");
		} else {
			String path = changList.get(mpositionImage).getPath();
			File file = new File(path);
			String name = file.getName();
			boolean chinese = isContainChinese(name);
			if (chinese) {
				ToastUtil.showShortToast("图片命名含有中文,请修改文件名");
				hideProgress();
			} else {
				// Multipart upload with the token header. tag(this) groups the request under this
				// activity.
				PostRequest postRequest = OkGo.post(API.Mine.up_IMAGE);
				showProgress(false, "上传中..请等待");
				postRequest
						.isMultipart(true)
						.headers("Authorization", token)
						.tag(this)
						.params("files", file)
						.execute((new StringCallback() {
							@Override
							public void onSuccess(String s, Call call, Response response) {
								LoLog.e("上传文件返回值:" + s);
								Gson gson = new Gson();
								UpImage upImage = gson.fromJson(s, UpImage.class);
								List<UpImage.DataBean> data = upImage.getData();
								// When the response has a genItemName, polling starts. A null
								// genItemName ends the chain with a format error.
								if (data != null && data.size() != 0) {
									UpImage.DataBean dataBean = data.get(0);
									if (dataBean.getGenItemName() != null) {
										genItemName = dataBean.getGenItemName();
										editQueryProgress();
									} else {
										hideProgress();
										ToastUtil.showShortToast("图片格式错误");
									}
								}
							}

							@Override
							public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
								LoLog.e("上传文件进度:" + progress);
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
								hideProgress();
							}
						}));
			}
		}
	}

	/**
	 * Empty dataId means the server is still processing, so it asks again after 4000 ms. Once a
	 * dataId arrives, the id and thumb are set on the current row, which is the same Group object
	 * held in list, and the next upload or the info post follows.
	 */
	private void editQueryProgress() {
		HashMap<String, String> params = new HashMap<>();
		params.put("genItemName", genItemName);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", token);
		HttpRequest.get(API.Mine.QUERY_PROGRESS, params, headers, new HttpStringCallback() {
			@Override
			public void onSuccess(String s, Response response) {
				Gson gson = new Gson();
				QueryBeen queryBeen = gson.fromJson(s, QueryBeen.class);
				String dataId = queryBeen.getData().getDataId();
				if (!TextUtils.isEmpty(dataId)) {
					changList.get(mpositionImage).setId(dataId);
					changList.get(mpositionImage).setThumb(queryBeen.getData().getThumbSavePath());
					mpositionImage++;
					if (mpositionImage < changList.size()) {
						editCommitList(mpositionImage);
					} else {
						editCommitInfo();
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							editQueryProgress();
						}
					}, 4000);
				}
			}

			@Override
			public void onError(Exception e, String errorCode, Response response) {
				hideProgress();
			}
		});
	}

	/**
	 * Posts the edited work with its id. Commit reaches here only with a non-empty list, so
	 * exactly one of the three branches below fills materialList.
	 */
	private void editCommitInfo() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("title", etTheme.getText().toString());
		params.put("id", productionId);
		params.put("desc", picture_et_info.getText().toString());
		params.put("lng", myLongitude);
		params.put("lat", myLatitude);
		params.put("city", city);
		params.put("province", province);
		params.put("district", district);
		params.put("hotspot",hotspot);
		params.put("autorotate",autorotate);
		params.put("angle_of_view",angle_of_view);
		params.put("sound",sound);
		params.put("voice",voice);

		if (changList.size() == 0 && NoChangeList.size() != 0) {  //1.1只有不上传文件的
			materialList = new ArrayList<>();
			for (int i = 0; i < NoChangeList.size(); i++) {
				// Only one row has imagePosition 0, the first on screen, and its thumb becomes the
				// cover.
				if (NoChangeList.get(i).getImagePosition() == 0) {
					thumbSavePath =NoChangeList.get(i).getThumb();
				}
				Material material = new Material(NoChangeList.get(i).getId(), NoChangeList.get(i).getTitle(), NoChangeList.get(i).getImagePosition());
				materialList.add(material);
			}
		} else if (NoChangeList.size() == 0 && changList.size() != 0) {  //1.2只有上传文件的
			materialList = new ArrayList<>();
			for (int i = 0; i < changList.size(); i++) {
				if (changList.get(i).getImagePosition() == 0) {
					thumbSavePath =changList.get(i).getThumb();
				}
				Material material = new Material(changList.get(i).getId(), changList.get(i).getTitle(), changList.get(i).getImagePosition());
				materialList.add(material);
			}
		} else if (NoChangeList.size() != 0 && changList.size() != 0) {  //1.3有上传有不上传文件的
			materialList = new ArrayList<>();
			for (int i = 0; i < changList.size(); i++) {
				if (changList.get(i).getImagePosition() == 0) {
					thumbSavePath =changList.get(i).getThumb();
				}
				Material material = new Material(changList.get(i).getId(), changList.get(i).getTitle(), changList.get(i).getImagePosition());
				materialList.add(material);
			}
			for (int i = 0; i < NoChangeList.size(); i++) {
				if (NoChangeList.get(i).getImagePosition() == 0) {
					thumbSavePath =NoChangeList.get(i).getThumb();
				}
				Material material = new Material(NoChangeList.get(i).getId(), NoChangeList.get(i).getTitle(), NoChangeList.get(i).getImagePosition());
				materialList.add(material);
			}
		}
		// Orders materials by imagePosition ascending, so the server gets screen order whichever
		// split list a row came from. Positions are distinct, 0 to n-1.
		Collections.sort(materialList, new Comparator<Material>() {
			@Override
			public int compare(Material o1, Material o2) {
				return o1.getPosition() >= o2.getPosition() ? 1 : -1;
			}
		});
		params.put("material", materialList);
		params.put("thumb", thumbSavePath);
		Gson gson = new Gson();
		String body = gson.toJson(params);
		// The logged-in base body is appended to the URL, and no separate headers are sent here.
		String url = API.Mine.UP_GORUP_INFO + API.getLoginedBaseBody();
		HttpRequest.post(url, null, null, body, new HttpStringCallback() {
			@Override
			public void onSuccess(String s, Response response) {
				mpositionImage = 0;
				hideProgress();
				ToastUtil.showShortToast("上传成功");
				finish();
			}

			@Override
			public void onError(Exception e, String errorCode, Response response) {
				hideProgress();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Runs only when showLoginDialog returns true. The rows are cleared only after a response for
	 * which theSameDeviece is false, so a failed load leaves the list as it was.
	 */
	private void loadDetail() {
		boolean loginResult = showLoginDialog();
		if (loginResult) {
			showProgress(false);
			HashMap params = API.newParams();
			params.put("id", productionId);
			HttpRequest.get(API.Mine.IMAGE_production_DETAIL, params, null, new HttpStringCallback() {

				@Override
				public void onSuccess(String s, Response response) {
					hideProgress();
					boolean theSameDeviece = theSameDeviece(response);
					if (!theSameDeviece) {
						list.clear();
						allMaterialBeanList.clear();
						Gson gson = new Gson();
						ImageProductionDetail imageProductionDetail = gson.fromJson(s, ImageProductionDetail.class);
						ImageProductionDetail.DataBean data = imageProductionDetail.getData();
						if (data != null) {
							etTheme.setText(data.getTitle());
							picture_et_info.setText(data.getDesc());
							city = data.getCity();
							province = data.getProvince();
							district = data.getDistrict();
							myLatitude = data.getLat();
							myLongitude = data.getLng();
							hotspot = data.getHotspot();
							autorotate = data.getAutorotate();
							angle_of_view = data.getAngle_of_view();
							sound = data.getSound();
							voice = data.getVoice();
							// The label shows province, a space, then city and district joined
							// without a gap.
							tvLocation.setText(province + " " + city + district);
							List<ImageProductionDetail.DataBean.MaterialBean> materialBeanList = data.getMaterial();
							allMaterialBeanList.addAll(materialBeanList);
							// Each material becomes a type 2 row with id and thumb and no path, so
							// an untouched row lands in NoChangeList and is not uploaded again.
							for (int i = 0; i < materialBeanList.size(); i++) {
								Group group = new Group();
								group.setType(2);
								group.setTitle(materialBeanList.get(i).getTitle());
								group.setThumb(materialBeanList.get(i).getThumb());
								group.setId(materialBeanList.get(i).getId());
								list.add(group);
								adapter.notifyDataSetChanged();
							}
						}

					}
				}

				@Override
				public void onError(Exception e, String errorCode, Response response) {
					hideProgress();
					theSameDeviece(response);
				}
			});
		}

	}

	/**
	 * Create-mode counterpart of editCommitList over pictureList; polling continues in
	 * queryProgress.
	 */
	private void commit(int mpositionImage) {
		boolean isHasPath = false;
		for (int i = 0; i < pictureList.size(); i++) {
			if (TextUtils.isEmpty(pictureList.get(i).getPath())) {
				isHasPath = true;
				break;
			}

		}
		if (isHasPath) {
			ToastUtil.showShortToast("请选择图片上传");
		} else {
			String path = pictureList.get(mpositionImage).getPath();
			File file = new File(path);
			String name = file.getName();
			boolean chinese = isContainChinese(name);
			if (chinese) {
				ToastUtil.showShortToast("图片命名含有中文,请修改文件名");
				hideProgress();
			} else {
				PostRequest postRequest = OkGo.post(API.Mine.up_IMAGE);
				showProgress(false, "上传中..请等待");
				postRequest
						.isMultipart(true)
						.headers("Authorization", token)
						.tag(this)
						.params("files", file)
						.execute((new StringCallback() {
							@Override
							public void onSuccess(String s, Call call, Response response) {
								LoLog.e("上传文件返回值:" + s);
								Gson gson = new Gson();
								UpImage upImage = gson.fromJson(s, UpImage.class);
								List<UpImage.DataBean> data = upImage.getData();
								if (data != null && data.size() != 0) {
									UpImage.DataBean dataBean = data.get(0);
									if (dataBean.getGenItemName() != null) {
										genItemName = dataBean.getGenItemName();
										queryProgress();
									} else {
										hideProgress();
										ToastUtil.showShortToast("图片格式错误");
									}
								}
							}

							@Override
							public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
								LoLog.e("上传文件进度:" + progress);
							}

							@Override
							public void onError(Call call, Response response, Exception e) {
								hideProgress();
							}
						}));
			}
		}
	}

	/**
	 * Same polling as editQueryProgress, but it advances through pictureList and ends in
	 * commitInfo.
	 */
	private void queryProgress() {
		HashMap<String, String> params = new HashMap<>();
		params.put("genItemName", genItemName);
		HashMap<String, String> headers = new HashMap<>();
		headers.put("Authorization", token);
		HttpRequest.get(API.Mine.QUERY_PROGRESS, params, headers, new HttpStringCallback() {
			@Override
			public void onSuccess(String s, Response response) {
				Gson gson = new Gson();
				QueryBeen queryBeen = gson.fromJson(s, QueryBeen.class);
				String dataId = queryBeen.getData().getDataId();
				if (!TextUtils.isEmpty(dataId)) {
					pictureList.get(mpositionImage).setId(dataId);
					pictureList.get(mpositionImage).setThumb(queryBeen.getData().getThumbSavePath());
					mpositionImage++;
					if (mpositionImage < pictureList.size()) {
						commit(mpositionImage);
					} else {
						commitInfo();
					}
				} else {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							queryProgress();
						}
					}, 4000);
				}
			}

			@Override
			public void onError(Exception e, String errorCode, Response response) {
				hideProgress();
			}
		});
	}

	/**
	 * Posts a new work with no id. The pass-through fields are added only when flagjump is 2.
	 */
	private void commitInfo() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("title", etTheme.getText().toString());
		params.put("desc", picture_et_info.getText().toString());
		params.put("lng", myLongitude);
		params.put("lat", myLatitude);
		params.put("city", city);
		params.put("province", province);
		params.put("district", district);
		if (flagjump == 2) {
			params.put("hotspot",hotspot);
			params.put("autorotate",autorotate);
			params.put("angle_of_view",angle_of_view);
			params.put("sound",sound);
			params.put("voice",voice);
		}
		if (materialResultList.size() == 0 && pictureList.size() != 0) {
			materialList = new ArrayList<>();
			for (int i = 0; i < pictureList.size(); i++) {
				if (pictureList.get(i).getImagePosition() == 0) {
					thumbSavePath =pictureList.get(i).getThumb();
				}
				Material material = new Material(pictureList.get(i).getId(), pictureList.get(i).getTitle(), pictureList.get(i).getImagePosition());
				// In this branch every row is in pictureList in screen order, so positions run 0,
				// 1, 2 and add(position, material) appends. For three rows, the inserts happen at
				// 0, 1 and 2 while the list size is 0, 1 and 2.
				materialList.add(pictureList.get(i).getImagePosition(), material);
			}
		} else if (pictureList.size() == 0 && materialResultList.size() != 0) {
			materialList = new ArrayList<>();
			for (int i = 0; i < materialResultList.size(); i++) {
				if (materialResultList.get(i).getImagePosition() == 0) {
					thumbSavePath =materialResultList.get(i).getThumb();
				}
				Material material = new Material(materialResultList.get(i).getId(), materialResultList.get(i).getTitle(), materialResultList.get(i).getImagePosition());
				materialList.add(material);
			}
		} else if (pictureList.size() != 0 && materialResultList.size() != 0) {
			materialList = new ArrayList<>();
			for (int i = 0; i < materialResultList.size(); i++) {
				if (materialResultList.get(i).getImagePosition() == 0) {
					thumbSavePath =materialResultList.get(i).getThumb();
				}
				Material material = new Material(materialResultList.get(i).getId(), materialResultList.get(i).getTitle(), materialResultList.get(i).getImagePosition());
				materialList.add(material);
			}
			for (int i = 0; i < pictureList.size(); i++) {
				if (pictureList.get(i).getImagePosition() == 0) {
					thumbSavePath =pictureList.get(i).getThumb();
				}
				Material material = new Material(pictureList.get(i).getId(), pictureList.get(i).getTitle(), pictureList.get(i).getImagePosition());
				materialList.add(material);
			}

		}

		Collections.sort(materialList, new Comparator<Material>() {
			@Override
			public int compare(Material o1, Material o2) {
				return o1.getPosition() >= o2.getPosition() ? 1 : -1;
			}
		});
		params.put("material", materialList);
		params.put("thumb", thumbSavePath);
		Gson gson = new Gson();
		String body = gson.toJson(params);
		String url = API.Mine.UP_GORUP_INFO + API.getLoginedBaseBody();
		HttpRequest.post(url, null, null, body, new HttpStringCallback() {
			@Override
			public void onSuccess(String s, Response response) {
				mpositionImage = 0;
				hideProgress();
				ToastUtil.showShortToast("上传成功");
				finish();
			}

			@Override
			public void onError(Exception e, String errorCode, Response response) {
				hideProgress();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止进度轮询
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * The dialog offers five actions: the material library, a gallery pick, the download page, a
	 * search and the shop link.
	 */
	private void initPhotoDialog() {
		groupPhotoDialog = new GroupPhotoDialog(this, R.style.MyDialog);
		groupPhotoDialog.getWindow().getAttributes();
		groupPhotoDialog.setOnPictureListener(new GroupPhotoDialog.OnPictureListener() {
			@Override
			public void onMaterial_library() {
				if (flagjump == 1) {  //生成作品 素材库
					Bundle bundle = new Bundle();
					bundle.putInt("flagjump", flagjump);
					// ArrayList is Serializable, so the rows go into the bundle as they are. Edit
					// mode also sends the loaded material entries.
					bundle.putSerializable("listgroup", (Serializable) list);
					startActivityForResult(MaterialActivity.class, bundle, materialRequestCode);
				} else {  //编辑模式
					Bundle bundle = new Bundle();
					bundle.putInt("flagjump", flagjump);
					bundle.putSerializable("allMaterialBeanList", (Serializable) allMaterialBeanList);
					bundle.putSerializable("listgroup", (Serializable) list);
					startActivityForResult(MaterialActivity.class, bundle, materialRequestCode);
				}

			}

			@Override
			public void onPickPic() {  //更换图片
				Intent albumIntent = new Intent();
				// Below KitKat the picker uses ACTION_GET_CONTENT; otherwise it uses ACTION_PICK,
				// both limited to images.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					albumIntent.setAction(Intent.ACTION_GET_CONTENT);
				} else {
					albumIntent.setAction(Intent.ACTION_PICK);
				}
				albumIntent.setType("image/*");
				startActivityForResult(albumIntent, CHOOSE_PICTURE);
			}

			@Override
			public void onSelf() {
				if (isJump) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("explorerAndApkData", explorerAndApkData);
					startActivity(DownloadApkActivity.class, bundle);
				}

			}

			@Override
			public void search() {
				// ishome 1 sends jumpflag 1; any other value sends 2.
				if (ishome == 1) {
					Bundle bundle = new Bundle();
					bundle.putInt("jumpflag", 1);
					startActivity(CustomizeActivity.class, bundle);
				} else {  //2
					Bundle bundle = new Bundle();
					bundle.putInt("jumpflag", 2);
					startActivity(CustomizeActivity.class, bundle);
				}
			}

			@Override
			public void shop() {
				if (isJump) {
					Uri uri = Uri.parse(explorerAndApkData.getBuy_url());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetched once from initView. A response for which theSameDeviece is true leaves isJump false.
	 */
	private void initExplorerAndApk() {
		HashMap params = API.newParams();
		HttpRequest.get(API.Mine.explorerAndApk, params, null, new HttpStringCallback() {

			@Override
			public void onSuccess(String s, Response response) {
				boolean b = theSameDeviece(response);
				if (!b) {
					Gson gson = new Gson();
					ExplorerAndApk explorerAndApk = gson.fromJson(s, ExplorerAndApk.class);
					explorerAndApkData = explorerAndApk.getData();
					isJump = true;
				}
			}

			@Override
			public void onError(Exception e, String errorCode, Response response) {
				theSameDeviece(response);
			}
		});
	}

	/**
	 * Only edit mode fetches the existing work.
	 */
	@Override
	protected void loadData() {
		if (flagjump == 2) {
			loadDetail();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case CHOOSE_PICTURE:  //选择图片
					// The URI comes from the picked file path, which getPickPhotoPath may return
					// as "".
					String picturePhotoPath = getPickPhotoPath(this, data);
					Uri picturePhotoUri = Uri.fromFile(new File(picturePhotoPath));
					if (picturePhotoUri != null) {
						if (mPosition < list.size()) {
							String path = picturePhotoUri.getPath();
							Group mgroup = list.get(mPosition);
							// Clearing the id and thumb and setting a path makes the row a pending
							// upload at commit.
							mgroup.setId("");
							mgroup.setThumb("");
							mgroup.setType(1);
							mgroup.setPath(path);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case request_code:  //添加标签
					String title = data.getStringExtra("title");
					Group group = new Group();
					group.setType(1);
					// The custom label choice produces an empty title.
					if (title.equals("自定义")) {
						group.setTitle("");
					} else {
						group.setTitle(title);
					}
					list.add(group);
					adapter.notifyDataSetChanged();
					break;
				case LOCATION_CODE:
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							myLatitude = extras.getDouble("latitude");
							myLongitude = extras.getDouble("longitude");
							city = extras.getString("city");
							province = extras.getString("province");
							district = extras.getString("district");
							tvLocation.setText(province + " " + city + district);
						}
					}
					break;
				case materialRequestCode:
					if (data != null) {
						// The library pick arrives as a SportImage material, whose id and cover
						// path replace the row's picture.
						SportImage.DataBean.MaterialBean groupDataBean = (SportImage.DataBean.MaterialBean) data.getExtras().getSerializable("material");
						if (mPosition < list.size()) {
							Group mgroup = list.get(mPosition);
							mgroup.setId(groupDataBean.getId());
							mgroup.setThumb(groupDataBean.getSceneCoverPath());
							// With no path and a library id, the row counts as existing material
							// and is skipped by the upload.
							mgroup.setPath("");
							mgroup.setType(2);
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
			}

		}

	}


	@Override
	public void startDragItem(RecyclerView.ViewHolder holder) {
		if (itemTouchHelper != null && holder != null) {
			if (flag) {
				itemTouchHelper.startDrag(holder);
			}
		}
	}

	@Override
	public void addPicture(int position) {
		// Saves the row index before the dialog opens, because the later activity result is
		// applied to mPosition.
		mPosition = position;
		if (groupPhotoDialog != null && !groupPhotoDialog.isShowing()) {
			groupPhotoDialog.show();
		}
	}

	/**
	 * Returns true if any character falls in U+4E00 to U+9FA5. "a中.jpg" gives true and
	 * "photo_1.jpg" gives false.
	 */
	public static boolean isContainChinese(String str) {

		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		if (m.find()) {
			return true;
		}
		return false;
	}

	@Override
	public void deletePicture(int position) {
		// The removal is followed by a full refresh, so the remaining rows rebind at their new
		// indices.
		list.remove(position);
		adapter.notifyItemRemoved(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setTitle(String s, int position) {
		// Positions outside the list are ignored.
		if (list != null && list.size() != 0) {
			if (position < list.size()) {
				list.get(position).setTitle(s);
			}
		}
	}

	/**
	 * For a file: URI its decoded path. Any other scheme is looked up through the MediaStore DATA
	 * column; "" when the provider gives no cursor or no such column.
	 */
	public static String getPickPhotoPath(Activity activity, Intent data) {

		String path = "";
		Uri imageuri = data.getData();
		if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
			path = imageuri.getPath();
		} else if (imageuri != null) {
			String[] proj = {MediaStore.Images.Media.DATA};
			// managedQuery leaves the cursor's lifecycle to the activity, so it is not closed
			// here.
			Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
			int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
				path = cursor.getString(column_index);
			}
		}

		return path;
	}
}
