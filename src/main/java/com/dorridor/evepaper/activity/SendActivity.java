/*
 * Builds a screen for writing a text post with attached pictures and sending it to a server. The
 * overridden init hooks set things up: initMember builds the picture list, whose last entry is
 * always an add tile; initView parks the slide-up picker panel off screen; initData binds the list
 * to the horizontal strip; initClick wires the listeners. Pictures come from the gallery or camera
 * through startActivityForResult, are shrunk and re-encoded in addImage, and are inserted before
 * the add tile. upData sends the text and every picture as Base64, with isReadly allowing only one
 * send at a time, and on success returns the new post id to the caller.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonObject;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.adapter.BitmapAdapter;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.base.EvePaperBaseActivity;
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
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SendActivity extends EvePaperBaseActivity implements AdapterView.OnItemClickListener,TextWatcher{

	private MyTextView contentnum;
	private EditText edittext;
	private HListView listview;
	private RelativeLayout image,editlayout,send,camera,photoablum,cancel;
	private LinearLayout choice;
	private FrameLayout morelayout,choicelayout;
	/**
	 * choiceIsShow and imageIsShow mirror whether the picker panel and the morelayout area are
	 * currently shown; isReadly is false while an upload is in flight.
	 */
	private boolean choiceIsShow,imageIsShow,isReadly;
	private ProgressDialog dialog;
	private MyTextView imagenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sendfragment);
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * Pictures in display order. The bitmap decoded from R.drawable.add is always kept as the
	 * final entry, so the real picture count is size() minus one.
	 */
	private List<Bitmap> list;
	
	private BitmapAdapter bitmapAdapter;
	
	@Override
	protected void initMember() {
		choiceIsShow = false;
		imageIsShow = false;
		isReadly = true;
		dialog = new ProgressDialog(this);
		dialog.setMessage("发表中。。。");
		list = new ArrayList<Bitmap>();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.add);
		// The add tile goes in first so that every later insert at size()-1 lands just before it.
		list.add(bmp);
		bitmapAdapter = new BitmapAdapter(getApplicationContext(), list);
	}

	@Override
	protected void initView() {
		edittext = (EditText)findViewById(R.id.edittext);
		image = (RelativeLayout)findViewById(R.id.image);
		editlayout = (RelativeLayout)findViewById(R.id.editlayout);
		choice = (LinearLayout)findViewById(R.id.choice);
		send = (RelativeLayout)findViewById(R.id.send);
		camera = (RelativeLayout)findViewById(R.id.camera);
		photoablum = (RelativeLayout)findViewById(R.id.photoablum);
		cancel = (RelativeLayout)findViewById(R.id.cancel);
		morelayout = (FrameLayout)findViewById(R.id.morelayout);
		choicelayout= (FrameLayout)findViewById(R.id.choicelayout);
		listview = (HListView)findViewById(R.id.horizontallistview);
		imagenum = (MyTextView)findViewById(R.id.imagenum);
		contentnum = (MyTextView)findViewById(R.id.contentnum);
		
		// 选择面板贴在底部，初始时移出屏幕
		FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(EvePaperApplication.getScreen_width(),
				(int)(EvePaperApplication.getScreen_height()/3.7f), Gravity.BOTTOM);
		// Panel height is screen height / 3.7, truncated; for example, 1920 px gives 518. The
		// equal negative bottom margin pushes the panel fully below the bottom edge until
		// showChoiceLayout translates it up.
		linearParams.bottomMargin = -(int)(EvePaperApplication.getScreen_height()/3.7f);
		choice.setLayoutParams(linearParams);
		
		
		listview.setSelector(android.R.color.transparent);
	}

	@Override
	protected void initData() {
		listview.setAdapter(bitmapAdapter);
	}
	protected void initClick() {
		image.setOnClickListener(this);
		editlayout.setOnClickListener(this);
		camera.setOnClickListener(this);
		photoablum.setOnClickListener(this);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		edittext.setOnClickListener(this);
		edittext.addTextChangedListener(this);
	}
	
	public void onClick(View v){
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.edittext:
			// Forcing the flag true means the toggle in showImageLayout always hides morelayout
			// when the text field is tapped.
			imageIsShow = true;
			showImageLayout();
			break;
		case R.id.send:
			// Empty text only shows a toast; nothing is sent.
			if(Utils.isEmpty(edittext))
			{
				ShowPrompt.showToast(getApplicationContext(), "内容不能为空");
				break;
			}
			else if(isReadly)
			{
				// The dialog is dismissed in the upload callback, not here.
				dialog.show();
				upData();
				break;
			}
			else{
				ShowPrompt.showToast(this, "正在发送，请稍候。。。");
				break;
			}
			
		case R.id.cancel:
			showChoiceLayout();
			break;
		case R.id.image:
			// The list includes the add tile, so seven entries means six pictures, and further
			// picking from this button is refused.
			if(list.size()>6)
			{
				ShowPrompt.showToast(getApplicationContext(), "图片数已达上限");
				break;
			}
			// The keyboard is dismissed before morelayout is toggled.
			InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm2.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
			showImageLayout();
			break;
		case R.id.editlayout:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Toggles the soft keyboard: it shows the keyboard if hidden and hides it if shown.
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
			
			break;
		case R.id.choicelayout:
			// choicelayout only has this listener while the panel is open, so tapping the dimmed
			// backdrop closes the panel.
			showChoiceLayout();
			break;
			
		case R.id.camera: 
			camera();
			break;
		// 从相册中去获取  
		case R.id.photoablum:
			gallery();
			break; 
		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
		Log.e("SendActivity", "resultCode = " + resultCode);
        // Cancelled or failed picks return early and leave the list untouched.
        if (resultCode != RESULT_OK) { //此处的 RESULT_OK 是系统自定义得一个常量  
            return;  
        }  
          
        if (requestCode == PHOTO_REQUEST_GALLERY) {  
            // 从相册返回的数据  
            if (data != null) {  
                // 得到图片的全路径 ,用uri接收
                Uri uri = data.getData();
                String name = EvePaperApplication.getRealFilePath(uri);
                Log.e("name", name);
                // Only these four exact suffixes pass, so a .jpeg name or a mixed-case suffix is
                // refused with a toast.
                if(name.endsWith(".jpg")||name.endsWith(".png")
                		||name.endsWith(".JPG")||name.endsWith(".PNG"))
                addImage(uri);
            	else
            	{
            		ShowPrompt.showToast(this, "目前只支持上传jpg或png图像");
            	}
                
            }  
              
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {  
            // 从相机返回的数据  
            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            // camera() told the camera app to write to this same external-storage path, so the
            // capture is read back from there; addImage deletes the file afterwards.
            addImage(Uri.fromFile(tempFile));
              
        } else if (requestCode == PHOTO_REQUEST_CUT) {  
            // 从剪切图片返回的数据  

            try {  
            	BitmapFactory.Options options = new BitmapFactory.Options();  
            	options.inSampleSize = 2;  
            	bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()),null,options);
            	ByteArrayOutputStream baos=new ByteArrayOutputStream();

                int scel = 100;
            	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            	while(baos.toByteArray().length/1024>50)
            	{
            		baos.reset();
            		scel = scel - 10;
            		Log.e("compress", "scel = " + scel);
            		bitmap.compress(Bitmap.CompressFormat.JPEG, scel, baos);
            	}
            	ByteArrayInputStream bais;
            	bais=new ByteArrayInputStream(baos.toByteArray());
            	bitmap = BitmapFactory.decodeStream(bais);
            	
            	list.add(list.size()-1, bitmap);
        		bitmapAdapter.notifyDataSetChanged();
        		imagenum.setText(String.valueOf(list.size()-1));
    			imagenum.setSelected(true);
    			showChoiceLayout();
                
                if (tempFile != null) {  
                    tempFile.delete();  
                }  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
        
    }
	
	private void showImageLayout(){
		// Flips morelayout between gone and visible and then inverts the flag to match.
		if(imageIsShow)
		{
			morelayout.setVisibility(View.GONE);
		}
		else
		{
			morelayout.setVisibility(View.VISIBLE);
		}
		imageIsShow = !imageIsShow;
	}
	private void showChoiceLayout(){
		ObjectAnimator objectAnimator;
		// The targets are absolute. Showing moves the panel up by its own height into view. Hiding
		// moves it to +height, which is still below its off-screen layout position.
		if(choiceIsShow)
		{
			
			objectAnimator = ObjectAnimator.ofFloat(choice, "translationY", choice.getTranslationY(), 
				 (int)(EvePaperApplication.getScreen_height()/3.7f));
		}
		else
		{

			objectAnimator = ObjectAnimator.ofFloat(choice, "translationY", choice.getTranslationY(), 
					-(int)(EvePaperApplication.getScreen_height()/3.7f));
		}
		objectAnimator.addListener(new Animator.AnimatorListener() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                // animation开始
            }
            
            @Override
            public void onAnimationRepeat(Animator animation) {
                // 重复
            }
            
            @Override
            public void onAnimationEnd(Animator animation) {
                // 结束
            	if(!choiceIsShow)
        		{
        			choicelayout.setBackgroundColor(getResources().getColor(R.color.centerbg));
        			choicelayout.setVisibility(View.VISIBLE);
        			choicelayout.setOnClickListener(SendActivity.this);
        			
        		}
        		else
        		{
        			choicelayout.setBackgroundColor(0);
        			choicelayout.setVisibility(View.GONE);
        			choicelayout.setOnClickListener(null);
        		
        		}
        		choiceIsShow = !choiceIsShow;
            }
            
            @Override
            public void onAnimationCancel(Animator animation) {
                // 取消
            }
        });
		objectAnimator.setDuration(100);
		objectAnimator.start();
	}

	@Override
	public void upData() {
		super.upData();
		// Cleared before the request so a second press of send shows a wait toast instead of
		// starting another upload.
		isReadly = false;
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", EvePaperApplication.getCurrentUserId());
		map.put("broke_news_text", edittext.getText().toString());
		// Stops before the last entry so the add tile is not sent. With two pictures, the keys are
		// image_base64_str1 and image_base64_str2.
		for(int i = 0;i<list.size()-1;i++)
		{
			
			map.put("image_base64_str"+(i+1), Base64tools.encodeBitmapToBase64(list.get(i)));
		}
		
		String url = "http://203.0.113.10:8012/evening_paper/index.php/post/new_broke_news";
		VolleyTools<JsonObject> volleyTools = new VolleyTools<>(this);
		volleyTools.getClass(this, url, map, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {

			@Override
			public void getClass(Results<JsonObject> results) {
				try {
					// A result code of 0 is the success case. The data string is parsed as JSON to
					// read the new post's id.
					if(results.getCode() == 0)
					{
						JSONObject jsonObject = new JSONObject(results.getDataStr());
						ShowPrompt.showToast(getApplicationContext(), "发送成功");
						Intent intent = new Intent();
						// The caller receives the server's broke_news_id under the "id" extra
						// together with RESULT_OK.
						intent.putExtra("id", jsonObject.optString("broke_news_id"));
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{ 
						ShowPrompt.showToast(getApplicationContext(), "发送失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ShowPrompt.showToast(getApplicationContext(), "发送失败");
				}
				
				// Both the success and failure branches reach this point, so the send button works
				// again and the dialog closes.
				isReadly = true;
				dialog.dismiss();
			}
		});
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Tapping the add tile opens the picker. Tapping a picture only arms its delete icon, so
		// deletion takes a tap on the picture and then a tap on the icon.
		if(position == list.size() - 1)
		{
			showChoiceLayout();
		}
		else
		{
			view.findViewById(R.id.imagedelete).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// position is the value captured when the picture was tapped, not when the
					// icon is pressed.
					list.remove(position);
					bitmapAdapter.notifyDataSetChanged();
					// A size of 1 means only the add tile remains, so the count badge is cleared
					// and deselected.
					if(list.size()==1)
					{
						imagenum.setText("");
						imagenum.setSelected(false);
					}
					else
					{
						imagenum.setText(String.valueOf(list.size()-1));
						imagenum.setSelected(true);
					}
				}
			});
		}
		
	}

	/**
	 * Set when a camera result arrives; addImage deletes this file whenever the field is non-null.
	 */
	private File tempFile;  
	
	/** 用来标识请求照相功能的activity */  
	private static final int PHOTO_REQUEST_CAMERA = 1;  
	/** 用来标识请求gallery的activity */  
	private static final int PHOTO_REQUEST_GALLERY = 2;  
	/** 用来标识请求裁剪图片后的activity */  
	private static final int PHOTO_REQUEST_CUT = 3;  
	/** 拍照的照片存储位置 */  
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";  
	
	
	/**
	 * Opens the system image picker; its result arrives in onActivityResult under
	 * PHOTO_REQUEST_GALLERY.
	 */
	public void gallery() {  
		// 激活系统图库，选择一张图片  
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY  
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);  
	}
	
	 // 从相机获取  
	public void camera() {  
		// The capture is written to PHOTO_FILE_NAME on external storage, not returned in the
		// result intent, so onActivityResult reads it back from that path.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment  
	            .getExternalStorageDirectory(), PHOTO_FILE_NAME)));  
	    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);  
	}
	
	private void crop(Uri uri) {  
	    // 裁剪图片意图  
	    Intent intent = new Intent("com.android.camera.action.CROP",MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
	    intent.setDataAndType(uri, "image/*");  
	    intent.putExtra("crop", "true");  
	    // 裁剪框的比例，1：1  
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  
	    // 裁剪后输出图片的尺寸大小  
	    intent.putExtra("outputX", 150);  
	    intent.putExtra("outputY", 150);  
	      
	    intent.putExtra("outputFormat", "JPEG");// 图片格式  
	    intent.putExtra("noFaceDetection", true);// 取消人脸识别  
	    intent.putExtra("return-data", false);  
	    // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT  
	    startActivityForResult(intent, PHOTO_REQUEST_CUT);  
	}
	/**
	 * Scratch field reused by the decode and re-encode steps. Each added picture still gets its
	 * own Bitmap instance in list.
	 */
	private Bitmap bitmap;
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The counter shows the full current length over 300; for example, 12 characters shows
		// "12/300".
		contentnum.setText((edittext.getText().toString().length())+"/"+300);
	}
	
	private void addImage(Uri uri){
		try {
        	BitmapFactory.Options options = new BitmapFactory.Options();  
        	// Decodes at reduced resolution, shrinking each side by roughly this factor, so large
        	// photos take less memory.
        	options.inSampleSize = 5;  
        	bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri),null,options);
        	ByteArrayOutputStream baos=new ByteArrayOutputStream();

            int scel = 100;
        	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        	// Integer division means the loop continues while the JPEG is 52,224 bytes or more.
        	// Quality steps 100, 90, 80 and so on, re-encoding from the same bitmap each time
        	// after the buffer is reset.
        	while(baos.toByteArray().length/1024>50)
        	{
        		baos.reset();
        		scel = scel - 10;
        		Log.e("compress", "scel = " + scel);
        		bitmap.compress(Bitmap.CompressFormat.JPEG, scel, baos);
        	}
        	ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        	// Decoding the compressed bytes means the stored bitmap carries the quality loss
        	// chosen above; its pixel dimensions stay as first decoded.
        	bitmap = BitmapFactory.decodeStream(bais);
        	
        	// Inserting at size()-1 keeps the add tile last. For example, [add] becomes [picture,
        	// add] and the badge shows 1.
        	list.add(list.size()-1, bitmap);
    		bitmapAdapter.notifyDataSetChanged();
    		imagenum.setText(String.valueOf(list.size()-1));
			imagenum.setSelected(true);
			// showChoiceLayout toggles, so this slides the picker panel away when it was open for
			// the pick.
			showChoiceLayout();
            
            if (tempFile != null) {  
                tempFile.delete();  
            }  
        } catch (FileNotFoundException e) {  
            e.printStackTrace();  
        } 
	}
	
}
