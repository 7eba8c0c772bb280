/*
 * Shows a list of Group entries as editable picture cards in a RecyclerView. Type 1 rows decode a
 * local file through getBitmap, and other rows load a thumbnail through ImageLoader. Each row's
 * EditText writes its edits back into that row's Group title. Taps on the add area and the delete
 * icon are passed to the addItemPictureListenter with the holder's current adapter position, and a
 * touch-down on the row body asks the startDragListener to start a drag. The holder calls both
 * listeners directly, so both must be set before any row is touched.
 */
package com.talvavik.stroboscopiccard.app.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.been.Group;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends
        RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    /**
     * This is the same list object the constructor received, not a copy, so title edits change the
     * caller's Group objects.
     */
    List<Group> list;
    addItemPictureListenter addItemPictureListenter;
    public void setDraglistener(startDragListener draglistener) {
        this.draglistener = draglistener;
    }

    startDragListener draglistener;

    private final boolean mBoundWatcher;
    private Context context;
    private int jumpFlag;
    public MyAdapter(List<Group> list,Context context,int flagjump) {
        this.mBoundWatcher = true;
        this.context = context;
        this.jumpFlag=flagjump;
        // A null list becomes an empty ArrayList, so getItemCount and onBindViewHolder can read it
        // without null checks.
        if(list!=null){
            this.list =list;
        }else{
            this.list = new ArrayList<>();
        }
    }
    public void setAddItemPictureListenter(addItemPictureListenter addItemPictureListenter){
        this.addItemPictureListenter=addItemPictureListenter;
    }
    /**
     * Redraws every row after the append; until the next layout, holders report NO_POSITION, which
     * the title watcher checks before writing.
     */
    private void addList(List<Group> l){
        this.list.addAll(l);
        this.notifyDataSetChanged();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int vType) {
        // Passing false for attachToRoot uses the parent's layout params but leaves adding the
        // view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Type 1 rows read a local file path, and an empty or null path shows the empty upload
        // state; all other types load the remote thumb with the prestrain placeholder.
        if(list.get(position).getType()==1){
            if(!TextUtils.isEmpty(list.get(position).getPath())){
                holder.tv_hint.setText("点击更换图片");
                Bitmap bitmap = getBitmap(list.get(position).getPath());
                holder.iv_photo.setImageBitmap(bitmap);
                holder.tv_hint.setTextColor(context.getResources().getColor(R.color.colorWhite));
            }else{

                // Holders are recycled, so clearing the drawable keeps an empty row from showing
                // the picture of the row this holder showed before.
                holder.iv_photo.setImageDrawable(null);
                holder.tv_hint.setText("点击上传图片");
                holder.tv_hint.setTextColor(context.getResources().getColor(R.color.color_FF999999));
            }
        }else{
            holder.tv_hint.setText("点击更换图片");
            holder.tv_hint.setTextColor(context.getResources().getColor(R.color.colorWhite));
            ImageLoader.loadImage(list.get(position).getThumb(),context,holder.iv_photo, R.mipmap.prestrain);
        }
        // setText also fires an already attached watcher, but the text now equals the stored title
        // at this position, so the watcher's equality check skips the write.
        holder.et_picture_name.setText(list.get(position).getTitle());
        // Only attach the title watcher once per EditText; the tag marks it as bound
        if(holder.et_picture_name.getTag()==null ||! (Boolean)holder.et_picture_name.getTag()){
            holder.et_picture_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reads the holder's current adapter position on each edit rather than the
                    // bound position. That lets the single watcher follow whichever row the
                    // recycled holder now shows. From notifyDataSetChanged to the next layout, or
                    // once its row is removed, it is NO_POSITION and the edit is not written.
                    if(holder.getAdapterPosition()!=RecyclerView.NO_POSITION && !TextUtils.equals(list.get(holder.getAdapterPosition()).getTitle(),s.toString())){
                        list.get(holder.getAdapterPosition()).setTitle(s.toString());
                    }

                }
            });
            // Without this mark, every rebind of a recycled holder would add another watcher, and
            // each edit would be applied once per watcher.
            holder.et_picture_name.setTag(true);
        }

    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        EditText et_picture_name;
        RelativeLayout relayout_add_picture;
        ImageView iv_photo;
        TextView tv_hint;
        RelativeLayout relativeLayout;
        ImageView ivDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relayout);
            et_picture_name = (EditText) itemView.findViewById(R.id.et_picture_name);
            relayout_add_picture = (RelativeLayout) itemView.findViewById(R.id.relayout_add_picture);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
            tv_hint = (TextView) itemView.findViewById(R.id.tv_hint);
            ivDelete= (ImageView) itemView.findViewById(R.id.iv_delete);
            // Listeners are attached once, when the holder is created; onClick reads
            // getAdapterPosition at click time, so it reports whichever row the holder shows at
            // that moment.
            relayout_add_picture.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
            relativeLayout.setOnTouchListener(this);

        }

        @Override
        public void onClick(View view) {
            if(view==relayout_add_picture){
                addItemPictureListenter.addPicture(getAdapterPosition());
            }else if(view==ivDelete){
                addItemPictureListenter.deletePicture(getAdapterPosition());
            }

        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN starts a drag. Returning false leaves the event unconsumed, so the
            // views inside the row still receive the touch.
            if (view == relativeLayout && motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                draglistener.startDragItem(this);
            return false;
        }
    }
    public interface addItemPictureListenter{
        void addPicture(int position);

        void setTitle(String str,int position);

        void deletePicture(int position);
    }
    // Decodes the file downsampled so that neither side exceeds roughly 1024 px
    public  static Bitmap getBitmap(String photo) {
        int size = 1024;
        BitmapFactory.Options op = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels, so the
        // ratios can be found cheaply.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, op);
        int wRatio = (int) Math.ceil(op.outWidth / (double) size);
        int hRatio = (int) Math.ceil(op.outHeight / (double) size);

        // The larger ratio is used so that both sides fall within the limit, not just one.
        if (wRatio > 1 || hRatio > 1) {
            if (wRatio > hRatio) {
                op.inSampleSize = wRatio;
            } else {
                op.inSampleSize = hRatio;
            }
        }
        // Without resetting this flag, the second decode would also return only the bounds and no
        // Bitmap.
        op.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(photo, op);
    }
}
