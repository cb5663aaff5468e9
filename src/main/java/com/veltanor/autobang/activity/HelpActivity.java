/*
 * Runs a five-page image guide in a ViewPager with a row of indicator dots. It then leads either
 * to MainActivity or back to the caller. initUI decodes one bitmap per page from class resources
 * under /assets/img, builds the page views and one dot per page, and a page listener keeps the
 * dots, remark text and finish button in step with the current page. isFromAbout, set when the
 * intent action equals AboutActivity.action, decides what the finish button and the back key do.
 * Bitmaps are collected in bms so onDestroy can recycle them.
 */
package com.veltanor.autobang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.CommonTools;
import com.veltanor.autobang.MainActivity;
import com.veltanor.autobang.R;
import com.veltanor.autobang.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
	private HelpActivity context;
	private ViewPager vp;
	private Button view_goNext;
	private ViewPaperAdapter adapter;
	private List<View> mListViews=new ArrayList<View>();
	private List<Bitmap> bms=new ArrayList<Bitmap>();
	private LayoutInflater inflater;
	private TextView view_remark;
	private ViewGroup pointPanel;
	/**
	 * Number of guide pages; the image names run from help_1 to help_5 through i+1.
	 */
	private final int max_points=5;
	private boolean isFromAbout=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		setContentView(R.layout.help);

		inflater = getLayoutInflater();

		initUI();
		// isFromAbout is set after initUI, which works because it is only read in click and key
		// handlers that run later.
		String action=getIntent().getAction();
		if(action!=null&&AboutActivity.action.equals(action)){
			isFromAbout=true;
		}
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initUI() {
		vp = (ViewPager) findViewById(R.id.viewpager);
		pointPanel = (ViewGroup) findViewById(R.id.point_panel);
		view_remark=(TextView) findViewById(R.id.help_remark);
		
		for (int i = 0; i < max_points; i++) {
			View v = inflater.inflate(R.layout.help_item, null);
			ImageView iv = (ImageView) v.findViewById(R.id.help_img);
			
			//读取本地图片
			InputStream is=context.getClass().getResourceAsStream("/assets/img/help_"+(i+1)+".png");
			Bitmap bm=BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Each bitmap is kept in bms as well as in the page's drawable, so onDestroy can
			// recycle it.
			bms.add(bm);
			BitmapDrawable bd = new BitmapDrawable(bm);
			iv.setBackgroundDrawable(bd);
			
			mListViews.add(v);
		}

		adapter = new ViewPaperAdapter(mListViews);
		vp.setAdapter(adapter);
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// count equals the number of pages, since one dot was added per page view. The dot
				// at position gets point_1 and the others point_0.
				int count = pointPanel.getChildCount();
				for (int i = 0; i < count; i++) {
					ImageView iv = (ImageView) pointPanel.getChildAt(i);
					if (i == position) {
						iv.setImageResource(R.drawable.point_1);
						iv.requestFocus();
					} else {
						iv.setImageResource(R.drawable.point_0);
					}
				}

				// On the last page (index 4 with five pages), goto_next fades in over 500 ms and
				// the remark hides; any other page shows the remark and hides the button.
				if (position == count - 1) {
					view_goNext.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
					anim.setDuration(500);
					view_goNext.startAnimation(anim);
					
					view_remark.setVisibility(View.GONE);
				} else {
					view_goNext.setVisibility(View.GONE);
					view_remark.setVisibility(View.VISIBLE);
				}
				
				//设置文字
				switch (position) {
				// Only positions 0 to 3 have remark strings. Position 4 falls to default, where
				// the remark is already hidden.
				case 0:
					view_remark.setText(getString(R.string.help_remark_1));
					break;
				case 1:
					view_remark.setText(getString(R.string.help_remark_2));
					break;
				case 2:
					view_remark.setText(getString(R.string.help_remark_3));
					break;
				case 3:
					view_remark.setText(getString(R.string.help_remark_4));
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// One dot per page view, with the first drawn as selected to match setCurrentItem(0).
		for (int i = 0; i < mListViews.size(); i++) {
			ImageView iv = new ImageView(context);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.gravity = Gravity.CENTER;
			
			iv.setLayoutParams(lp);
			iv.setScaleType(ScaleType.FIT_CENTER);
			
			if (i == 0) {
				iv.setImageResource(R.drawable.point_1);
			} else {
				iv.setImageResource(R.drawable.point_0);
			}
			pointPanel.addView(iv);
		}

		// Hidden until the last page is selected.
		view_goNext = (Button) findViewById(R.id.goto_next);
		view_goNext.setVisibility(View.GONE);
		view_goNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isFromAbout){
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					// First-run path: stores the current app version code under appversion_curr in
					// the default preferences, then opens MainActivity and finishes this screen.
					int new_version=CommonTools.getAppVersionCode(context);
					SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
					Editor edit=sp.edit();
					edit.putInt("appversion_curr", new_version);
					edit.commit();
					Intent main=new Intent(context, MainActivity.class);
					context.next(main);
					finish();
				}
			}
		});

	}
	/**
	 * Frees bitmap memory explicitly instead of waiting for garbage collection; null entries and
	 * already recycled bitmaps are skipped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//释放bitmap
		for(int i=0;i<bms.size();i++){
			Bitmap bm=bms.get(i);
			if(bm!=null&&!bm.isRecycled()){
				bm.recycle();
			}
		}
		bms.clear();
		bms=null;
	}
	
	/**
	 * Serves the prebuilt page views by index. instantiateItem adds the view for a position to the
	 * pager and returns that same view as the key, isViewFromObject matches it by identity, and
	 * destroyItem removes it. saveState returns null, so no pager state is kept.
	 */
	public class ViewPaperAdapter extends PagerAdapter {
		private List<View> mListViews;

		public ViewPaperAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r=true;
		// The back key is taken over only when the screen was opened from About. On the first-run
		// path it falls through to the base class.
		if(isFromAbout&&keyCode==KeyEvent.KEYCODE_BACK){
			back();
		}else{
			r=super.onKeyDown(keyCode, event);
		}
		return r;
	}
	
}
