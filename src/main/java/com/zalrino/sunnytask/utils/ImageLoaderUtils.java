/*
 * Fills Fresco SimpleDraweeView controls from a network URL, an app resource id or a file path.
 * loadImg chooses between the last two: it looks for a stored copy of the image under the unit's
 * folder and falls back to the network URL when none exists. The network and resource paths show a
 * default placeholder, while the file path turns it off and decodes a reduced-size image.
 */
package com.zalrino.sunnytask.utils;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.king.stsunnytaskstu.R;

import java.io.File;

public class ImageLoaderUtils {
    /**
     * 网络请求 单纯的网络url
     *
     * @param draweeView 需要赋值的SimpleDraweeView控件
     * @param url        加载网络图片的网址
     */
    public static void loadNetImg(SimpleDraweeView draweeView, String url) {
        // The URL passes through QuestionUtil.encodeUrl before parsing, so callers pass it
        // unencoded.
        Uri uri = Uri.parse(QuestionUtil.encodeUrl(url));
        draweeView.getHierarchy().setPlaceholderImage(R.drawable.s_defult);//设置默认图片的
        draweeView.setImageURI(uri);
    }

    /**
     * 本地请求 不用换算成String
     *
     * @param draweeView 需要赋值的SimpleDraweeView控件
     * @param relID      本地图片的ID
     */
    public static void loadLoacalImg(SimpleDraweeView draweeView, int relID) {
        Uri uri = Uri.parse("res://com.king.sunnytaskstu/" + relID);
        draweeView.getHierarchy().setPlaceholderImage(R.drawable.s_defult);
        draweeView.setImageURI(uri);
    }

    /**
     * 文件请求 图片存储在文件中
     *
     * @param draweeView 需要赋值的SimpleDraweeView控件
     * @param url        加载的图片资源文件路径
     */
    public static void loadFileImg(SimpleDraweeView draweeView, String url) {
        Uri uri = Uri.parse("file://" + url);
        //加载大图时的处理 好处：减少资源加载，省去非必要的加载流量
        int width = 50;//设置宽度
        int height = 50;//设置高度
        ImageRequest request =
                ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(width, height)).build();

        //设置请求链
        PipelineDraweeController curcontroller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController())
                .setImageRequest(request)
                .build();
        draweeView.getHierarchy().setPlaceholderImage(null);//关闭默认图片 listview动画过程中显示不正常的bug
        draweeView.setController(curcontroller);
    }


    /**
     * 加载图片
     *
     * @param view        加载图片控件
     * @param unitId      单元ID
     * @param localImgUrl 图片的地址
     */
    public static void loadImg(SimpleDraweeView view, String unitId, String localImgUrl) {
        String path = FileUtils.getQuesImgFilePath(unitId, localImgUrl.substring(localImgUrl.lastIndexOf("/") + 1, localImgUrl.length()));
        // An empty path skips the file check and goes straight to the network.
        if (!StringUtils.isEmpty(path)) {
            File fileIcon = new File(path);
            if (fileIcon.exists()) {
                //本地文件存在时从文件加载
                loadFileImg(view, fileIcon.getAbsolutePath());
            } else {
                loadNetImg(view, localImgUrl);
            }
        } else {
            loadNetImg(view, localImgUrl);
        }
    }
}
