/*
 * Lets the user write a question (up to a 300-character counter), attach compressed photos from
 * the gallery or camera, pick a category and an optional reward, and post it. The init methods
 * build the adapters, then the views, then the defaults and listeners, and onClick sends
 * everything else through a few panel togglers. Two pairs of show flags and remembered
 * visibilities keep the image strip and reward panel in the shared morelayout mutually exclusive.
 * Sending goes through upData, which reads the image list, the category adapter and the reward
 * label, posts them, and on success lowers the cached balance and finishes with the new question
 * id.
 */
package com.dorridor.evepaper.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.BitmapAdapter;
import com.dorridor.evepaper.adapter.SendCLassifyAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.Base64tools;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.dorridor.evepaper.view.MyTextView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.simonvt.numberpicker.NumberPicker;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendQuestionActivity extends EvePaperBaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher, NumberPicker.OnValueChangeListener {

	private HListView imageListView, typeListView;
	/**
	 * Shown images followed by one "add" placeholder that always stays last, so the real image
	 * count is size() - 1.
	 */
	private List<Bitmap> list;
	private BitmapAdapter bitmapAdapter;
	private SendCLassifyAdapter cLassifyAdapter;
	private EditText edittext;
	private RelativeLayout image, money, send, editlayout, photoablum, cancel,
			camera;
	private LinearLayout choice;
	private MyTextView contentnum, moneynum, imagenum, moneytext;

	/**
	 * Each flag says whether the next call to its show method hides (true) or shows (false) that
	 * panel.
	 */
	private boolean choiceIsShow, moneyIsShow, imageIsShow;
	private Bitmap bitmap;
	private ImageView moneyyes, moneyno;
	private FrameLayout morelayout, choicelayout;
	private NumberPicker numberPicker1, numberPicker2;
	private ProgressDialog dialog;
	/**
	 * Reward parsed at send time and subtracted from the cached balance when the post succeeds; 0
	 * when no reward is set.
	 */
	private float moneyText;
	/** The reward last confirmed by yes ("" for none). */
	private String reward = "";

	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	private RelativeLayout moneyLayout;
	/**
	 * Visibility of each panel saved at the end of every toggle, read by the other panel's toggle
	 * to decide what to restore.
	 */
	private int moneyLastStatue, imageLastStatue;

	/** 拍照 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 从相册中选择 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 裁剪 */
	private static final int PHOTO_REQUEST_CUT = 3;

	/**
	 * False while an upload is in flight, so a second tap on send only shows a wait toast.
	 */
	private boolean isReadly;

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sendquestionfragment);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initMember() {

		choiceIsShow = false;
		moneyIsShow = false;
		imageIsShow = false;
		isReadly = true;
		dialog = new ProgressDialog(this);
		dialog.setMessage("发表中。。。");

		list = new ArrayList<Bitmap>();
		// The placeholder goes in first so that every later image is inserted before it.
		list.add(BitmapFactory.decodeResource(getResources(),
				R.drawable.add));

		bitmapAdapter = new BitmapAdapter(getApplicationContext(), list);

		cLassifyAdapter = new SendCLassifyAdapter(this,
				EvePaperApplication.getClassifylist());
	}

	@Override
	protected void initView() {
		edittext = (EditText) findViewById(R.id.edittext);
		image = (RelativeLayout) findViewById(R.id.image);
		money = (RelativeLayout) findViewById(R.id.money);
		editlayout = (RelativeLayout) findViewById(R.id.editlayout);
		choice = (LinearLayout) findViewById(R.id.choice);

		contentnum = (MyTextView) findViewById(R.id.contentnum);
		moneynum = (MyTextView) findViewById(R.id.moneynum);
		imagenum = (MyTextView) findViewById(R.id.imagenum);
		moneytext = (MyTextView) findViewById(R.id.moneytext);

		moneyLayout = (RelativeLayout) findViewById(R.id.moneylayout);

		send = (RelativeLayout) findViewById(R.id.send);
		camera = (RelativeLayout) findViewById(R.id.camera);
		photoablum = (RelativeLayout) findViewById(R.id.photoablum);
		cancel = (RelativeLayout) findViewById(R.id.cancel);
		morelayout = (FrameLayout) findViewById(R.id.morelayout);
		choicelayout = (FrameLayout) findViewById(R.id.choicelayout);

		numberPicker1 = (NumberPicker) findViewById(R.id.numberPicker1);
		numberPicker2 = (NumberPicker) findViewById(R.id.numberPicker2);

		imageListView = (HListView) findViewById(R.id.imagelistview);
		typeListView = (HListView) findViewById(R.id.typelistview);
		typeListView.setAdapter(cLassifyAdapter);

		// The choice panel is screen height / 3.7 tall and pushed that far below the bottom, so it
		// starts hidden; e.g. a 1920 px screen gives 518 px. showChoiceLayout slides it into view
		// with translationY.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				EvePaperApplication.getScreen_width(),
				(int) (EvePaperApplication.getScreen_height() / 3.7f),
				Gravity.BOTTOM);
		params.bottomMargin = -(int) (EvePaperApplication.getScreen_height() / 3.7f);

		choice.setLayoutParams(params);

		moneyno = (ImageView) findViewById(R.id.moneyno);
		moneyyes = (ImageView) findViewById(R.id.moneyyes);
		imageListView.setSelector(android.R.color.transparent);

	}

	@Override
	protected void initData() {

		imageListView.setAdapter(bitmapAdapter);

		// Each picker holds one digit 0–9, and the reward is read as "a.b", so it ranges from 0.1
		// to 9.9.
		numberPicker1.setMinValue(0);
		numberPicker2.setMinValue(0);
		numberPicker1.setMaxValue(9);
		numberPicker2.setMaxValue(9);
		moneynum.setSelected(false);
		moneynum.setText("");
		imagenum.setText("");
		imagenum.setSelected(false);

		moneytext.setText(EvePaperApplication.getUserBalance().user_balance);

	}

	@Override
	protected void initClick() {
		image.setOnClickListener(this);
		editlayout.setOnClickListener(this);
		money.setOnClickListener(this);
		moneyyes.setOnClickListener(this);
		moneyno.setOnClickListener(this);
		camera.setOnClickListener(this);
		photoablum.setOnClickListener(this);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		imageListView.setOnItemClickListener(this);
		edittext.setOnClickListener(this);
		edittext.addTextChangedListener(this);
		numberPicker1.setOnValueChangedListener(this);
		numberPicker2.setOnValueChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Forcing both flags true and both remembered states to GONE makes both toggles take their
		// hide branch: the image strip goes GONE and morelayout is hidden, then the money panel
		// goes GONE too, leaving the keyboard room.
		case R.id.edittext:

			moneyIsShow = true;
			imageIsShow = true;
			moneyLastStatue = View.GONE;
			imageLastStatue = View.GONE;
			showImageLayout();
			showMoneyLayout();

			break;
		case R.id.send:
			// Checks run in order: text present, then reward within balance, then no upload
			// already running.
			if (Utils.isEmpty(edittext)) {
				ShowPrompt.showToast(getApplicationContext(), "内容不能为空");
			} else {
				// 红包不为空
				if (!Utils.isEmpty(moneynum)) {

					moneyText = Float.valueOf(moneynum.getText().toString());
					// 红包值小于等于余额
					if (moneyText <= Float.valueOf(EvePaperApplication
							.getUserBalance().user_balance)) {

						if (isReadly) {
							dialog.show();
							upData();
						} else {

							ShowPrompt.showToast(this, "正在发送，请稍候。。。");
						}
					} else {
						ShowPrompt.showToast(this, "你的余额不足,请充值");
					}

				} else {
					// 红包为空
					moneyText = 0;
					if (isReadly) {
						dialog.show();
						upData();
					} else {

						ShowPrompt.showToast(this, "正在发送，请稍候。。。");
					}

				}

			}
			break;

		case R.id.cancel:
			showChoiceLayout();
			break;

		case R.id.image:

			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 得到InputMethodManager的实例
			imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			// With the placeholder counted, a size above 6 means six images are already attached,
			// so at most six can be added.
			if (list.size() > 6) {
				ShowPrompt.showToast(getApplicationContext(), "图片数已达上限");
				return;
			} else {

				showImageLayout();
			}
			break;

		case R.id.money:

			InputMethodManager imms = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 得到InputMethodManager的实例
			imms.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			showMoneyLayout();

			break;

		case R.id.editlayout:

			InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Flips the soft keyboard between shown and hidden.
			imm1.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘
			break;

		case R.id.photoablum:

			// 用于相册
			gallery();

			break;

		// The dark backdrop behind the choice panel only has this listener while the panel is
		// shown, so tapping it closes the panel.
		case R.id.choicelayout:
			showChoiceLayout();
			break;

		case R.id.camera:

			// 用户拍照
			camera();

			break;

		case R.id.moneyno:
			// A spun reward is dropped: the one last confirmed by yes stays.
			moneynum.setText(reward);
			moneynum.setSelected(reward.length() != 0);
			// Toggles the money panel with its current flag, so an open panel is closed.
			showMoneyLayout();
			break;

		case R.id.moneyyes:
			// Picker digits 3 and 5 give "3.5"; "0.0" means no reward, so the label is cleared.
			String temp = numberPicker1.getValue() + "." + numberPicker2.getValue();
			
			if(temp.equals("0.0")){
				moneynum.setText("");
				moneynum.setSelected(false);
			}else{
				moneynum.setText(temp);
				moneynum.setSelected(true);
				
			}
			// Saved so a later "no" tap can bring back this value after the pickers changed the
			// label.
			reward = moneynum.getText().toString();
				
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed picks are ignored.
		if (resultCode == RESULT_OK) {

			if (requestCode == PHOTO_REQUEST_GALLERY) {
				// 从相册返回的数据
//这一步通过Intent的getData方法获得返回来的数据，现在是一个Uri对象了。
				Uri uri = data.getData();

				// 得到文件的路径
				String name = EvePaperApplication.getRealFilePath(uri);
				Log.e("name", name);

				// Only these exact suffixes pass, so a name ending in ".Jpg" or ".jpeg" is
				// rejected.
				if (name.endsWith(".jpg") || name.endsWith(".png")||name.endsWith(".JPG")||name.endsWith(".PNG")) {
					addImage(uri);
					
				} else {

					ShowPrompt.showToast(this, "目前只支持上传jpg或png图像");

				}

			} else if (requestCode == PHOTO_REQUEST_CAMERA) {
				// 从相机返回的数据
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
				addImage(Uri.fromFile(tempFile));

			} else if (requestCode == PHOTO_REQUEST_CUT) {
				// Same steps as addImage but reads the returned URI and halves the size instead of
				// sampling by 5.
				try {

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 2;
				
					bitmap = BitmapFactory.decodeStream(getContentResolver()
							.openInputStream(data.getData()), null, options);

					Log.e("person", "bitmap = " + bitmap);
					// 保存图片大小，压缩
					ByteArrayOutputStream baos = new ByteArrayOutputStream();

					int scel = 100;

					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					// Quality drops 100, 90, …, 0 until the JPEG is at most 50 KB by integer
					// division: 52,224 bytes (51 KB) keeps going, 51,200 bytes (50 KB) stops; at
					// most ten re-encodes.
					while (baos.toByteArray().length / 1024 > 50 && scel > 0) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩,质量到0为止
						// 重置baos即清空baos
						baos.reset();

						// 每次降低10的质量，把压缩后的数据存放到baos中
						scel -= 10;

						Log.e("compress", "scel = " + scel);

						bitmap.compress(Bitmap.CompressFormat.JPEG, scel, baos);

					}

					ByteArrayInputStream bais = new ByteArrayInputStream(
							baos.toByteArray());
					// Decoded back so the list holds the lower-quality image that upData later
					// Base64-encodes.
					bitmap = BitmapFactory.decodeStream(bais);

					// Inserting at size() - 1 keeps the placeholder last, e.g. [add] becomes [img,
					// add] and the label shows 1.
					list.add(list.size() - 1, bitmap);
					bitmapAdapter.notifyDataSetChanged();
					imagenum.setText(String.valueOf(list.size() - 1));
					imagenum.setSelected(true);
					showChoiceLayout();

					// 从相机拍照，要删除保存的文件
					if (tempFile != null) {
						tempFile.delete();
					}

				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Decodes the URI subsampled by 5, compresses it to about 50 KB as in the crop branch, inserts
	 * it before the placeholder, updates the count label, closes the choice panel and removes the
	 * camera temp file.
	 */
	private void addImage(Uri uri) {
		try {

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 5;
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri), null, options);

			Log.e("person", "bitmap = " + bitmap);
			// 保存图片大小，压缩
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int scel = 100;

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			while (baos.toByteArray().length / 1024 > 50 && scel > 0) { // 循环判断如果压缩后图片是否大于50kb,大于继续压缩,质量到0为止
				// 重置baos即清空baos
				baos.reset();

				// 每次降低10的质量，把压缩后的数据存放到baos中
				scel -= 10;

				Log.e("compress", "scel = " + scel);

				bitmap.compress(Bitmap.CompressFormat.JPEG, scel, baos);

			}

			ByteArrayInputStream bais = new ByteArrayInputStream(
					baos.toByteArray());
			bitmap = BitmapFactory.decodeStream(bais);

			list.add(list.size() - 1, bitmap);
			bitmapAdapter.notifyDataSetChanged();
			imagenum.setText(String.valueOf(list.size() - 1));
			imagenum.setSelected(true);
			showChoiceLayout();

			// 从相机拍照，要删除保存的文件
			if (tempFile != null) {
				tempFile.delete();
			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Showing the reward panel opens morelayout and, if the image strip was visible, makes it
	 * INVISIBLE and flips its flag; INVISIBLE marks "pushed aside" so that hiding the reward panel
	 * later brings the strip back.
	 */
	private void showMoneyLayout() {

		ShowPrompt.showDeBugToast(this, "moneyIsShow = " + moneyIsShow);

		if (moneyIsShow) {
			moneyLayout.setVisibility(View.GONE);

			// Example: strip open, reward tapped, so the strip is INVISIBLE; reward tapped again,
			// so the reward panel goes GONE, the strip becomes VISIBLE and morelayout stays. If
			// the strip was GONE, nothing else is open and morelayout hides.
			if (imageLastStatue == View.INVISIBLE) {
				imageListView.setVisibility(View.VISIBLE);
			} else {
				if (imageLastStatue == View.GONE) {
					morelayout.setVisibility(View.GONE);
				}
			}

		} else {
			morelayout.setVisibility(View.VISIBLE);
			moneyLayout.setVisibility(View.VISIBLE);
			if ((imageListView.getVisibility() == View.VISIBLE)) {
				imageListView.setVisibility(View.INVISIBLE);
				imageIsShow = !imageIsShow;
			}
		}

		moneyLastStatue = moneyLayout.getVisibility();
		imageLastStatue = imageListView.getVisibility();
		moneyIsShow = !moneyIsShow;
	}

	/**
	 * Mirror of showMoneyLayout with the roles swapped: showing the image strip pushes a visible
	 * reward panel to INVISIBLE, and hiding the strip restores it or closes morelayout.
	 */
	private void showImageLayout() {
		ShowPrompt.showDeBugToast(this, "imageIsShow = " + imageIsShow);

		if (imageIsShow) {
			imageListView.setVisibility(View.GONE);
			if (moneyLastStatue == View.INVISIBLE) {
				moneyLayout.setVisibility(View.VISIBLE);
			} else {
				if (moneyLastStatue == View.GONE) {
					morelayout.setVisibility(View.GONE);
				}
			}

		} else {
			morelayout.setVisibility(View.VISIBLE);
			imageListView.setVisibility(View.VISIBLE);
			if (moneyLayout.getVisibility() == View.VISIBLE) {
				moneyLayout.setVisibility(View.INVISIBLE);
				moneyIsShow = !moneyIsShow;
			}

		}

		moneyLastStatue = moneyLayout.getVisibility();
		imageLastStatue = imageListView.getVisibility();
		imageIsShow = !imageIsShow;
	}

	/**
	 * Slides the photo-source panel up by screen height / 3.7 to show it, or animates toward
	 * +height / 3.7 to hide it, starting from wherever it is now, over 100 ms.
	 */
	private void showChoiceLayout() {

		ObjectAnimator animator;
		if (choiceIsShow) {
			animator = ObjectAnimator.ofFloat(choice, "translationY", choice
					.getTranslationY(),
					(int) (EvePaperApplication.getScreen_height() / 3.7f));
		} else {
			animator = ObjectAnimator.ofFloat(choice, "translationY", choice
					.getTranslationY(),
					-(int) (EvePaperApplication.getScreen_height() / 3.7f));
		}

		animator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// While the panel is up, the backdrop is tinted and takes clicks so that tapping
				// outside closes it.
				if (!choiceIsShow) {
					choicelayout.setBackgroundColor(getResources().getColor(
							R.color.centerbg));
					choicelayout.setVisibility(View.VISIBLE);
					choicelayout.setOnClickListener(SendQuestionActivity.this);
				} else {
					choicelayout.setBackgroundColor(Color.TRANSPARENT);
					choicelayout.setVisibility(View.GONE);
					choicelayout.setOnClickListener(null);
				}

				choiceIsShow = !choiceIsShow;
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		animator.setDuration(100);
		animator.start();

	}

	/**
	 * 上傳數據
	 */
	@Override
	public void upData() {

		// Cleared before any check, so every exit path must set it back to true.
		isReadly = false;

		// The first selected flag's index is also used into the application's classify list, so
		// the adapter's statues must line up with that list.
		List<Boolean> list = cLassifyAdapter.getStatue();

		if (list.contains(true)) {

			int i = list.indexOf(true);
			Map<String, String> map = new HashMap<String, String>();
			map.put("user_id", EvePaperApplication.getCurrentUserId());
			map.put("question_class_id", EvePaperApplication
					.getClassifylist().get(i).id);
			map.put("question_text", edittext.getText().toString());

			// The reward key is sent only when a reward is set; the label is empty for "0.0".
			if (moneynum.getText().length() != 0) {
				map.put("reward_sum", moneynum.getText().toString());
			}

			// Stops before the placeholder, with keys numbered from 1, e.g. two images give
			// image_base64_str1 and image_base64_str2.
			for (int j = 0; j < (this.list.size() - 1); j++) {

				map.put("image_base64_str" + (j + 1),
						Base64tools.encodeBitmapToBase64(this.list.get(j)));
			}

			String url = "http://203.0.113.10:8012/evening_paper/index.php/post/new_question";
			VolleyTools<JsonObject> volleyTools = new VolleyTools<JsonObject>(
					this);

			volleyTools.getClass(this, url, map, JsonObject.class, "results",
					new VolleyTools.GetClassForHttp<JsonObject>() {

						@Override
						public void getClass(Results<JsonObject> results) {

							try {

								// Code 0 is success: the returned question_id goes back to the
								// caller under result code 100056, and the cached balance drops by
								// moneyText, e.g. "10" minus 2.5 gives "7.5".
								if (results.getCode() == 0) {
									JSONObject jsonObject = new JSONObject(
											results.getDataStr());
									ShowPrompt.showToast(
											getApplicationContext(), "发送成功");
									Intent intent = new Intent();

									intent.putExtra("id", jsonObject
											.optString("question_id"));

									UserBalance userBalance = EvePaperApplication
											.getUserBalance();
									userBalance.user_balance = String
											.valueOf(Float
													.valueOf(userBalance.user_balance)
													- moneyText);
									EvePaperApplication
											.setUserBalance(userBalance);
									setResult(100056, intent);
									finish();

								} else {
									ShowPrompt.showToast(
											getApplicationContext(), "发送失败");
								}

							} catch (JSONException e) {

								e.printStackTrace();
								ShowPrompt.showToast(getApplicationContext(),
										"发送失败");

							}

							// Reached after success, failure or a JSON error, so send works again
							// and the dialog closes.
							isReadly = true;
							dialog.dismiss();

						}

					});

		} else {

			ShowPrompt.showToast(this, "请先选择分类");
			dialog.dismiss();
			isReadly = true;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// The last position is the placeholder, which opens the photo-source panel instead of
		// acting as an image.
		if (position == list.size() - 1) {
			showChoiceLayout();
		} else {

			// The delete button gets its listener only after its row is tapped, capturing that
			// row's position.
			view.findViewById(R.id.imagedelete).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					list.remove(position);
					bitmapAdapter.notifyDataSetChanged();

					// A size of 1 means only the placeholder is left, so the count label is
					// cleared.
					if (list.size() == 1) {
						imagenum.setText("");
						imagenum.setSelected(false);
					} else {
						imagenum.setText(String.valueOf(list.size() - 1));
						imagenum.setSelected(true);
					}

				}
			});

		}
	}

	public void gallery() {
		// The picked image comes back to onActivityResult under PHOTO_REQUEST_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	public void camera() {

		// The photo is written to temp_photo.jpg on external storage, where the
		// PHOTO_REQUEST_CAMERA branch reads it back.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	private void crop(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);// 输出X方向的像素
		intent.putExtra("outputY", 150);
		intent.putExtra("outputFormat", "JPEG");// 返回格式

		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", false);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counts characters in the whole text, e.g. 42 gives "42/300"; nothing here enforces the
		// limit.
		contentnum
				.setText(edittext.getText().toString().length() + "/300");

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Updates the label as the pickers spin but leaves reward alone, so "no" can return to the
		// last confirmed value.
		String temp = numberPicker1.getValue() + "." + numberPicker2.getValue();
		
		if(temp.equals("0.0")){
			moneynum.setText("");
			moneynum.setSelected(false);
		}else{
			moneynum.setText(temp);
			moneynum.setSelected(true);
			
		}
			
	}
}
