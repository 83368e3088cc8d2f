/*
 * Shows a grid or list of rescue pictures, one ImageView per RecuseImgBean. Each row is built or
 * recycled in getView, and its ViewHolder keeps the ImageView. Type 2 items are loaded over the
 * network through the shared ImageLoader with the display options set in the constructor. Type 1
 * items instead get a fixed camera icon chosen from their GPS and penalty fields. The adapter
 * keeps the caller's list reference, so callers change that list and then call refressView.
 */
package cn.obribex.jsdljyrrs.reccuse.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.beans.RecuseImgBean;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class RecusePicAdapter extends BaseAdapter{
	// 填充数据的list
	private List<RecuseImgBean> listPic;
	// 上下文
	private Context context;
	// 用来导入布局
	private LayoutInflater mInflater;

	/**
	 * ImageLoader is a process-wide singleton, and options is built once here and reused for every
	 * row.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public RecusePicAdapter(Context context, List<RecuseImgBean> listPic) {
		this.context = context;

		this.listPic = listPic;
		mInflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();

		// On a failed load the default mipmap is shown; loaded bitmaps are cached in memory and on
		// disk and drawn with corners rounded by 5 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.mipmap.userbg_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();// 设置显示图像为圆角
	}

	@Override
	public int getCount() {
		// Reports zero rows whenever EmptyUtils treats the list as empty, so an unset list shows
		// nothing.
		return (!EmptyUtils.isEmpty(listPic))?listPic.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (!EmptyUtils.isEmpty(listPic))?listPic.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items before it are added or
		// removed.
		return position;
	}

	/**
	 * Only triggers a redraw; the data itself comes from the shared list reference.
	 */
	public void refressView() {
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 从list中取值，获取数据
		RecuseImgBean recuseImgBean = listPic.get(position);
		// 获取数据为空
		ViewHolder viewHolder;
		// A new row is inflated only when there is no recycled view; the ViewHolder tag saves a
		// findViewById call on reuse.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_recuse_pic, null); // 初始化item布局
			viewHolder.recuseImg = convertView.findViewById(R.id.img_recuse);
			convertView.setTag(viewHolder);
		} else { // 获取数据不为空
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (recuseImgBean != null) {

			// Type 2 is a network picture and type 1 is a taken photo slot.
			switch (recuseImgBean.getImgType()){
				case 2://网络图片
					// The photoId is appended to the request URL, so photoId 42 produces a URL
					// ending in photoId=42.
					imageLoader.displayImage("https://images.example/kg_fksc/wpc/getImage?photoId="
							+ recuseImgBean.getPhotoId(),viewHolder.recuseImg,options);
					break;
				case 1://拍照
					// A reused row may still be loading the network picture it showed before.
					imageLoader.cancelDisplayTask(viewHolder.recuseImg);
					// Without GPS the no-GPS icon is shown; with GPS, a non-null ischufa picks the
					// penalty icon and null picks the plain camera icon.
					if (recuseImgBean.isFlagGps()){//是否有GPS
						if (recuseImgBean.getIschufa()!=null){//是否需要处罚
							viewHolder.recuseImg.setImageResource(R.mipmap.take_photo_chufa);
						}else{
							viewHolder.recuseImg.setImageResource(R.mipmap.take_photo);
						}
					}else{
						viewHolder.recuseImg.setImageResource(R.mipmap.take_photo_nogps);
					}
					break;
			}
		}

		return convertView;
	}

	/**
	 * Holds the one view a row needs so recycled rows can be rebound without lookups.
	 */
	class ViewHolder{
		private ImageView recuseImg; // 救援图片
	}
}
