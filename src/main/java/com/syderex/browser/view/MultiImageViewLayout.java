/*
 * Arranges a list of image paths as either one large image or a grid of horizontal rows stacked
 * vertically, loading each path with Glide. setList stores the list, derives cell sizes from the
 * static parentWidth once it is known, and rebuilds the children. While parentWidth is still zero
 * only a blank placeholder is added. The first onMeasure call with a usable width stores that
 * width for every instance and calls setList again. Grid ImageViews are pooled and reused once
 * they are detached from a row.
 */
package com.syderex.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class MultiImageViewLayout extends LinearLayout {
    //图片最大高度
    private int singleImageMaxHeight;
    //图片间隙
    private int gridGap;
    //单个图片宽度
    private int gridImageWidth = 0;
    //单张图片的LayoutParams
    private LayoutParams singleImageParams;
    //第一列的图片Params
    private LayoutParams gridParams;
    //第二，三列的图片Params
    private LayoutParams gridParamsWithGap;
    //每行的LayoutParams
    private LayoutParams rowParams;
    //imageView集合
    private List<ImageView> imageViews = new ArrayList<>();
    //单张图片
    private ImageView singleImageView;
    //一行列数，默认3
    private int columnCount = 3;
    //总行数
    private int totalColumnCount;
    private List<String> imageList;
    private Context context;

    public MultiImageViewLayout(Context context) {
        super(context);
        this.gridGap = dpToPx(getContext(), 3);
        this.context = context;
    }

    public MultiImageViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.gridGap = dpToPx(getContext(), 3);
        this.context = context;

    }

    //容器宽度，所有实例共用，首次测量后确定
    public static int parentWidth;

    /**
     * Empties each row before removing the rows. Without this, pooled ImageViews would keep their
     * old row as parent, and createImageView would never reuse them because it only takes views
     * whose getParent() is null.
     */
    private void removeChildViews(ViewGroup parent){
        for(int i = 0; i< parent.getChildCount(); i++){
            if(getChildAt(i) instanceof ViewGroup){
                ((ViewGroup)getChildAt(i)).removeAllViews();
            }
        }
        removeAllViews();
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 2.75 gives 8.25 +
     * 0.5 = 8.75, which becomes 8.
     */
    private static int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * For grids, this takes the first detached pooled view or creates a new CENTER_CROP one. Index
     * 0, 3 and 6 in a 3-column row get gridParams with no left margin, and the rest get the gap
     * margin. The single image path always reuses one shared view.
     */
    private ImageView createImageView(int index, boolean isGrid) {
        ImageView imageView = null;
        if (isGrid) {
            for (int i = 0; i < imageViews.size(); i++) {
                if (imageViews.get(i).getParent() == null) {
                    imageView = imageViews.get(i);
                    break;
                }
            }
            if (imageView == null) {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageViews.add(imageView);
            }
            imageView.setLayoutParams((index) % columnCount == 0 ? gridParams : gridParamsWithGap);
        } else {
            if (singleImageView == null) {
                singleImageView = new ImageView(getContext());
            }
            imageView = singleImageView;
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setMaxHeight(singleImageMaxHeight);
            imageView.setLayoutParams(singleImageParams);
        }
        String path = imageList.get(index);
        // Equal paths produce equal ids.
        imageView.setId(path.hashCode());
        loadImage(context, path, imageView);
        return imageView;
    }


    /**
     * With parentWidth 1080 and a 9px gap, cells are 354 wide and 354 * 2 / 3 = 236 high, and the
     * single image is 720 wide.
     */
    private void initLayoutParams() {
        int widthAndHeight = gridImageWidth;
        singleImageParams = new LayoutParams(singleImageMaxHeight, LayoutParams.WRAP_CONTENT);
        gridParams = new LayoutParams(widthAndHeight, widthAndHeight * 2 / 3);
        gridParamsWithGap = new LayoutParams(widthAndHeight, widthAndHeight * 2 / 3);
        gridParamsWithGap.setMargins(gridGap, 0, 0, 0);
        rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private void layoutImages() {
        setOrientation(VERTICAL);
        removeChildViews(this);
        // Until a width is known, a blank View stands in for the images, and onMeasure later
        // rebuilds them through setList.
        if (parentWidth == 0) {
            addView(new View(getContext()));
            return;
        }
        if (imageList == null || imageList.size() == 0) {
            return;
        }

        if (imageList.size() == 1) {

            addView(createImageView(0, false));

        } else {
            int size = imageList.size();
            // A four-image list becomes a 2 by 2 grid, but each cell keeps the one-third width
            // from setList.
            if (size == 4) {
                columnCount = 2;
            } else {
                columnCount = 3;
            }
            // This is the number of rows, found by rounding up: 5 images with 3 columns give 1 + 1
            // = 2 rows, and the last row holds 5 % 3 = 2 images.
            totalColumnCount = size / columnCount + (size % columnCount > 0 ? 1 : 0);
            for (int i = 0; i < totalColumnCount; i++) {
                LinearLayout linearLayout = new LinearLayout(getContext());//新建行，并加到总容器中
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(rowParams);
                if (i != 0) {
                    linearLayout.setPadding(0, gridGap, 0, 0);
                }
                int columnNum = columnCount;
                if (size % columnCount != 0 && i == totalColumnCount - 1) {
                    columnNum = size % columnCount;
                }
                addView(linearLayout);
                int rowOffset = i * columnCount;
                for (int j = 0; j < columnNum; j++) {
                    linearLayout.addView(createImageView(rowOffset + j, true));
                }
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int index, float x, float y);

        void onItemLongClick(View view, int index, float x, float y);
    }

    /**
     * UNSPECIFIED yields 0, so a parent that imposes no width never sets parentWidth.
     */
    private int resolveSpecSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                return 0;
            case MeasureSpec.AT_MOST:
                return size;
            default:
                return size;
        }
    }


    private void loadImage(Context mContext, String path, final ImageView imageView) {

        // DiskCacheStrategy.ALL caches both the source and the transformed result, and dontAnimate
        // shows the image without a fade-in.
        requestManager = Glide.with(mContext);
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        requestManager.load(path).apply(options).into(imageView);
    }

    private RequestManager requestManager;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Because parentWidth is static, only the first measure pass with a positive width sets
        // it. Later instances reuse that value even if their own width differs.
        if (parentWidth == 0) {
            int width = resolveSpecSize(widthMeasureSpec);
            if (width > 0) {
                parentWidth = width;
                if (imageList != null && imageList.size() > 0) {
                    setList(imageList);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    public void setList(List<String> imageList) throws IllegalArgumentException {

        if (imageList == null) {
            throw new IllegalArgumentException("imageList is null...");
        }

        this.imageList = imageList;

        if (parentWidth > 0) {
            int width = parentWidth;
            // Cell width always assumes three columns and two gaps: (1080 - 2 * 9) / 3 = 354.
            gridImageWidth = (width - gridGap * 2) / 3;
            singleImageMaxHeight = width * 2 / 3;
            initLayoutParams();
        }

        layoutImages();
    }

    private ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
