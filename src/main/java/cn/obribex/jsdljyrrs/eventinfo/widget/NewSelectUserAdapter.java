/*
 * Renders each PartnerBean as a tile with the partner's name, a check box shown only while
 * selected, an offline marker, and an avatar that Universal Image Loader fetches from a URL built
 * from the partner's uuid. updateItem refreshes one bound row's check box without redrawing the
 * whole list. The file also holds an AsyncTask loader that reads bitmaps through ImageShowManager
 * from memory, then disk, then the source, with LoadingDrawable tying an ImageView to its running
 * task so stale results are dropped. The constructor resets the context's resource configuration
 * to defaults.
 */
package cn.obribex.jsdljyrrs.eventinfo.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.PartnerBean;
import cn.obribex.jsdljyrrs.beans.UserInfoBean;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.List;

public class NewSelectUserAdapter  extends BaseAdapter {

	private Context context;
	private List<PartnerBean>  listPartenr;
	private LayoutInflater mInflater;
	private ImageShowManager imageManager;
	private UserInfoBean userInfoBean;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private  String encryptUserId = "";

	private DisplayImageOptions options;

	public NewSelectUserAdapter(Context context,List<PartnerBean> partners) {
		this.context = context;
		this.listPartenr = partners;
		mInflater = LayoutInflater.from(context);
		imageManager = ImageShowManager.from(context);
		// Shows one placeholder while loading, and the default avatar when the URI is empty or the
		// load fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.userbg_down)
				.showImageForEmptyUri(R.mipmap.userbg_default)
				.showImageOnFail(R.mipmap.userbg_default).cacheOnDisk(true)//开启SD卡缓存
				.build();
		// Called for its side effect: this context's Resources get a fresh default Configuration,
		// so settings such as font scale revert to defaults; the returned object is ignored.
		getResources(context);
	}

	@Override
	public int getCount() {
		return !EmptyUtils.isEmpty(listPartenr)?listPartenr.size():0;
	}


	@Override
	public Object getItem(int position) {
		return  !EmptyUtils.isEmpty(listPartenr)?listPartenr.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void refressView(){
		this.notifyDataSetChanged();
	}

	/**
	 * Redraws only the check box of an on-screen row; view must be a row from getView so its tag
	 * holds a ViewHolder. A position at or past the list size shows a toast and changes nothing.
	 */
	public void updateItem(int refreshItemPostion,View view){
		if (refreshItemPostion >= listPartenr.size()) {
			Toast.makeText(context, "error：超出列表范围", Toast.LENGTH_SHORT).show();
			return;
		}
		ViewHolder holder = (ViewHolder)view.getTag();
		
		if(listPartenr.get(refreshItemPostion).isSelected()){
			holder.checkBox.setChecked(true);
			holder.checkBox.setVisibility(View.VISIBLE);
		}else{
			// Deselection hides the box without unchecking it, and INVISIBLE keeps its space so
			// the tile layout does not shift.
			holder.checkBox.setVisibility(View.INVISIBLE);
		
		}
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final PartnerBean partnerBean = listPartenr.get(position);
		
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_select_user, null);
			viewHolder.userImg = convertView.findViewById(R.id.user_img);
			viewHolder.userName = convertView.findViewById(R.id.userName);
			viewHolder.checkBox = convertView.findViewById(R.id.checkBox);
			viewHolder.offline_stu =  convertView.findViewById(R.id.offline_stu);
			convertView.setTag(viewHolder);
		} else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		

		if(partnerBean != null){
			viewHolder.userName.setText(partnerBean.getName());  //设值名字

			// Same check box rule as updateItem, so a full redraw and a single-row update agree.
			if(partnerBean.isSelected()){
				viewHolder.checkBox.setChecked(true);
				viewHolder.checkBox.setVisibility(View.VISIBLE);
			}else{
				viewHolder.checkBox.setVisibility(View.INVISIBLE);
			}

			if(partnerBean.isOnline()){
				viewHolder.offline_stu.setVisibility(View.GONE);  //设置是否在线
			}else{
				viewHolder.offline_stu.setVisibility(View.VISIBLE);
			}

			//加载头像
			imageLoader.displayImage("https://hr-service.example/hr/hr/getUserPhoto?userId="+partnerBean.getUuid(), viewHolder.userImg,options);

		}

		return convertView;
	}

	class ViewHolder {
		private CircleImageView userImg;
		private TextView userName;
		private LinearLayout offline_stu;

		private  CheckBox checkBox;
	}

	// 异步加载图片

	class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {

		/**
		 * Set from the first execute argument in doInBackground, and null until the task starts
		 * running; cancelPotentialLoad compares it with a new request's URL.
		 */
		private String url = null;
		/**
		 * Weak, so a pending task does not keep a discarded ImageView alive; get returns null once
		 * the view has been collected.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public AsyncLoadImageTask(ImageView imageview) {
			imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			url = params[0];
			// Lookup order: memory cache, then disk with promotion to memory, then a 500 by 400
			// thumbnail from the source that is stored in both caches; returns null if all three
			// fail.
			Bitmap bitmap = imageManager.getBitmapFromMemory(url);
			if (null != bitmap) {
				Log.d("dqq", "return by 内存");
			} else {
				bitmap = imageManager.getBitmapFormDisk(url);// 从本地硬盘读取
				if (null != bitmap) {
					imageManager.putBitmapToMemery(url, bitmap);// 保存至内存
					Log.d("dqq", "return by 硬盘");
				} else {
					bitmap = BitmapUtilities.getBitmapThumbnail(url, 500, 400);// 原始读取
					if (null != bitmap) {
						imageManager.putBitmapToMemery(url, bitmap);// 保存至内存
						imageManager.putBitmapToDisk(url, bitmap);// 保存到硬盘
						Log.d("dqq", "return by 原始读取");
					}
				}
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A cancelled task delivers null. The bitmap is applied only when the ImageView's
			// current LoadingDrawable still points at this task, so a view reused for another URL
			// is not overwritten; a collected view yields a null task and is skipped.
			if (isCancelled()) {
				result = null;
			}
			if (imageViewReference != null) {
				ImageView imageview = imageViewReference.get();
				AsyncLoadImageTask itask = getAsyncLoadImageTask(imageview);
				if (this == itask) {
					imageview.setImageDrawable(null);
					imageview.setImageBitmap(result);
				}
			}
			super.onPostExecute(result);
		}

	}

	// 加载中占位图，持有对应的加载任务
	public static class LoadingDrawable extends ColorDrawable {
		/**
		 * White placeholder that holds a weak reference to the task loading into the ImageView it
		 * is set on.
		 */
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadingDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.WHITE);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}

	}

	// 判断是否需要为ImageView启动新任务,false:当前任务与新任务一致;true:无任务或不一致(旧任务已取消)

	private boolean cancelPotentialLoad(String url, ImageView imageview) {
		// Example: a running task for URL A and a new request for A returns false and keeps the
		// task; a request for B, or a task whose URL is not yet set, cancels the old task and
		// returns true.
		AsyncLoadImageTask itask = getAsyncLoadImageTask(imageview);// 获取当前imageView载入的任务
		if (null != itask) {
			String bitmapUrl = itask.url;
			if ((null == bitmapUrl) || (!bitmapUrl.equals(url))) {
				itask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}

	// 获取当前ImageView载入的任务
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageview) {
		// Returns null for a null view, a drawable that is not a LoadingDrawable, or a task that
		// has already been collected.
		if (null != imageview) {
			Drawable drawable = imageview.getDrawable();
			if (drawable instanceof LoadingDrawable) {
				LoadingDrawable loadingdrawable = (LoadingDrawable) drawable;
				return loadingdrawable.getLoadImageTask();
			}
		}
		return null;
	}

	public Resources getResources(Context context) {
		// updateConfiguration changes this Resources object in place, so the reset reaches every
		// user of the context's Resources, not just this adapter.
		Resources res = context.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}
}
