/*
 * Feeds a grid of photo tiles from a list of SwImgBean. Each row is inflated once and then reused
 * through a ViewHolder. A bound row shows either a local take-photo icon or a remote image loaded
 * through the Universal Image Loader singleton. The adapter keeps the caller's list reference, so
 * after changing that list, call refressView to redraw.
 */
package cn.obribex.jsdljyrrs.severeweather.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.obribex.jsdljyrrs.R;
import cn.obribex.jsdljyrrs.severeweather.beans.SwImgBean;
import cn.obribex.jsdljyrrs.utils.EmptyUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

/**
 * 图片列表适配器
 */
public class PicAdapter extends BaseAdapter {
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
    private Context context;
    private List<SwImgBean> listPic;

    public PicAdapter(Context context, List<SwImgBean> listPic) {
        this.context = context;
        this.listPic = listPic;

        this.mInflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();

        // These options are built once per adapter and reused for every load. They cache in memory
        // and on disk, round the corners with radius 5, and show a default image when a load
        // fails.
        options = new DisplayImageOptions.Builder()
                .showImageOnFail(R.mipmap.userbg_default)     //加载失败时的图片
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(5)) //设置成圆角图片
                .build();
    }


    @Override
    public int getCount() {
        // A null or empty list gives zero tiles.
        return (!EmptyUtils.isEmpty(listPic)) ? listPic.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an empty list; on a non-empty list, a position out of range throws.
        return !EmptyUtils.isEmpty(listPic) ? listPic.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list changes order.
        return position;
    }

    /**
     * 刷新视图
     */
    public void refressView() {
        notifyDataSetChanged();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The list is read directly, so this relies on the grid asking only for positions below
        // getCount.
        final SwImgBean swImgBean = listPic.get(position);
        ViewHolder holder;

        // A recycled row already carries its holder in the tag, so only new rows are inflated and
        // looked up.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.item_recuse_pic, null);
            holder.recuseImg = convertView.findViewById(R.id.img_recuse);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (swImgBean != null) {
            // Type 1 shows a local camera icon, with a different icon when there is no GPS, and
            // cancels a photo load still pending for the recycled row. Type 2 loads the remote
            // photo by photoId. Any other type leaves whatever image the recycled row last showed.
            switch (swImgBean.getImgType()) {
                case 1:
                    imageLoader.cancelDisplayTask(holder.recuseImg);
                    if (swImgBean.isFlagGps()) {
                        holder.recuseImg.setImageResource(R.mipmap.take_photo);
                    } else {
                        holder.recuseImg.setImageResource(R.mipmap.take_photo_nogps);
                    }
                    break;
                case 2:
                    // The photoId is appended to the query string. Loading runs asynchronously,
                    // and the cache lets rows scrolled back into view load from memory or disk.
                    imageLoader.displayImage("https://imagehost.example/kg_fksc/wpc/getImage?photoId="
                            + swImgBean.getPhotoId(), holder.recuseImg, options);
                    break;
            }
        }

        return convertView;
    }

    class ViewHolder {
        private ImageView recuseImg;
    }
}
