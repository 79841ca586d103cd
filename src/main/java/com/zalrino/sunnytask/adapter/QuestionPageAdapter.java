/*
 * Builds the pages of a ViewPager of questions, one page per entry of the question list, and
 * caches pages in the shared Session keyed by their Question. When the pager asks for a page,
 * instantiateItem first looks for a cached view for that question and reattaches it. Otherwise it
 * maps the question's model string to a question type, constructs the matching holder, takes the
 * holder's container view as the page and stores the holder in the view's tag. destroyItem removes
 * the view from the pager and puts it back into the Session, so a question's page is built once
 * and then moved in and out of the pager. The page view itself is the key object, which
 * isViewFromObject compares by identity.
 */
package com.zalrino.sunnytask.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.utils.DateDiff;
import com.zalrino.sunnytask.utils.Session;
import com.zalrino.sunnytask.utils.VoiceEvaluate;
import com.zalrino.sunnytask.widgets.QueTypeM34Holder;
import com.zalrino.sunnytask.widgets.QueTypeS23Holder;
import com.zalrino.sunnytask.widgets.QueTypeS24Holder;
import com.zalrino.sunnytask.widgets.QueTypeS25Holder;
import com.zalrino.sunnytask.widgets.QueTypeY20Holder;
import com.zalrino.sunnytask.widgets.QueTypeY21Holder;
import com.zalrino.sunnytask.widgets.QueTypeY22Holder;
import com.zalrino.sunnytask.widgets.QuesType10Holder;
import com.zalrino.sunnytask.widgets.QuesType11Holder;
import com.zalrino.sunnytask.widgets.QuesType12Holder;
import com.zalrino.sunnytask.widgets.QuesType13or7Holder;
import com.zalrino.sunnytask.widgets.QuesType14Holder;
import com.zalrino.sunnytask.widgets.QuesType15or4Holder;
import com.zalrino.sunnytask.widgets.QuesType16Holder;
import com.zalrino.sunnytask.widgets.QuesType17Holder;
import com.zalrino.sunnytask.widgets.QuesType18Holder;
import com.zalrino.sunnytask.widgets.QuesType19Holder;
import com.zalrino.sunnytask.widgets.QuesType1Holder;
import com.zalrino.sunnytask.widgets.QuesType20Holder;
import com.zalrino.sunnytask.widgets.QuesType2Holder;
import com.zalrino.sunnytask.widgets.QuesType3Holder;
import com.zalrino.sunnytask.widgets.QuesType5Holder;
import com.zalrino.sunnytask.widgets.QuesType6Holder;
import com.zalrino.sunnytask.widgets.QuesType8Holder;
import com.zalrino.sunnytask.widgets.QuesType9Holder;
import com.zalrino.sunnytask.widgets.QuesTypeM35Holder;
import com.zalrino.sunnytask.widgets.QuesTypeM36Holder;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Pager adapter that builds one page per Question, choosing a holder by the question's model type.
 * Pages the pager destroys are cached in the Session under their question and reused instead of
 * being rebuilt.
 */
public final class QuestionPageAdapter extends PagerAdapter {

    /**
     * Passed unchanged as the first argument to every holder built in instantiateItem.
     */
    private Context context;
    /**
     * Handed only to the holders for the 1, 2, M35 and M36 question types; no other holder
     * receives it.
     */
    private VoiceEvaluate voiceEvaluate;
    private List<Question> pages;// 用于显示的试题内容
    /**
     * Forwarded to every holder constructor, as the first argument for M34 and the fifth for all
     * the others.
     */
    String type;
    /**
     * Shared Session used as the page cache: destroyItem puts a view under its Question and
     * instantiateItem looks it up by the same Question, so the cache is keyed by question rather
     * than by position.
     */
    Session ss = Session.getSession();
    /**
     * True only when the constructor's isSubmit is exactly 1; 0, 2 or any other value gives false.
     * Only the holder for the 12 types receives it.
     */
    private boolean isSubmitWork;


    /**
     * Holds the activity weakly, so each get() in instantiateItem returns null once the activity
     * has been collected, and that null is then passed on to the holder.
     */
    private WeakReference<Activity> mActivityRf;

    /**
     * 构造适配器
     */
    public QuestionPageAdapter(Context context, Handler handler, List<Question> pages, int isSubmit, String type, VoiceEvaluate sVoiceEvaluate, TaskDetailActivity taskDetailActivity) {
        this.context = context;
        // The list is stored by reference, not copied, so getCount and instantiateItem see later
        // changes the caller makes to it; it must be non-null because getCount calls size() on it.
        this.pages = pages;
        voiceEvaluate = sVoiceEvaluate;
        this.type = type;
        isSubmitWork = isSubmit == 1;
        mActivityRf = new WeakReference<Activity>(taskDetailActivity);
    }

    /**
     * 返回分页个数
     *
     * @return
     */
    @Override
    public int getCount() {
        // Read live from the list each time; instantiateItem also passes this value to most
        // holders as the total count.
        return pages.size();
    }

    /**
     * 设置分页
     *
     * @param pages
     */
    public void setPages(List<Question> pages) {
        // A null list is ignored and the previous pages stay in place.
        if (pages == null) {
            return;
        }
        this.pages = pages;
        // PagerAdapter's default getItemPosition reports every page as unchanged and this adapter
        // does not override it, so pages already attached keep their old views after this call.
        notifyDataSetChanged();
    }

    /**
     * 判断视图是否与对象对应
     *
     * @param view 视图
     * @param object 页面对象
     * @return 两者相同时返回true
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity check is
        // enough.
        return view == object;
    }

    /**
     * 移除试题页面并缓存到会话中
     *
     * @param container 容器
     * @param position  位置
     * @param object    试题
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so the cast holds for every page
        // this adapter made.
        container.removeView((View) object);
        // The detached view is kept in the Session under its question so instantiateItem can add
        // it back instead of building a new holder. The view keeps its holder tag and its id.
        ss.put(pages.get(position), (View) object);
    }

    /**
     * Returns a page for the question at position, reusing its cached view from the Session when
     * there is one and otherwise building a holder for the question's type. Either way the
     * returned view is added to the container and is also the key object for isViewFromObject and
     * destroyItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        //获取试题
        Question question = pages.get(position);


        // 优先复用会话中缓存的页面
        View page = (View) ss.get(question);
        // Reuse path: the holder stored in the view's tag at first build stays in use.
        if (page != null) {
            page = (View) ss.get(question);
            // A cached view may still have a parent, and ViewGroup.addView throws
            // IllegalStateException for a child that already has one, so it is detached first.
            ViewGroup parent = (ViewGroup) page.getParent();
            if (parent != null) {
                parent.removeView(page);
            }
            container.addView(page);
            // Runs only on this reuse path, not when a page is built for the first time below.
            DateDiff.setStartTime();
        } else {
            //根据试题的类型来加载相应的holder
            switch (QuestionTypes.getType(question.getQuestionModel().trim())) {
                // The model string is trimmed before lookup, so surrounding spaces do not change
                // the type. The Y, S and M variants of each number from 1 to 19 share one holder.
                // page is assigned only inside a matching case, so every question's model must map
                // to one of the listed constants before getParent is called below.
                case Y1:
                case S1:
                case M1:
                    QuesType1Holder type1Holder = new QuesType1Holder(
                            context, question,
                            position, getCount(),
                            type, voiceEvaluate, container, mActivityRf.get());
                    page = type1Holder.getContainer();
                    page.setTag(type1Holder);
                    break;
                case Y2:
                case S2:
                case M2:
                    // Besides the voice evaluator, type 2 also gets the question's small
                    // questions.
                    QuesType2Holder type2Holder = new QuesType2Holder(
                            context, question,
                            position, getCount(),
                            type, voiceEvaluate, question.getSmallQuestions(), container, mActivityRf.get());
                    page = type2Holder.getContainer();
                    page.setTag(type2Holder);
                    break;
                case Y3:
                case S3:
                case M3:
                    // Argument order differs between holders: here and for Y20 the activity comes
                    // before the container, while most cases pass the container last.
                    QuesType3Holder typeHolderM3 = new QuesType3Holder(
                            context, question,
                            position, getCount(),
                            type, mActivityRf.get(), container);
                    page = typeHolderM3.getContainer();
                    page.setTag(typeHolderM3);
                    break;
                case Y4:
                case S4:
                case M4:
                    // The 4 and 15 types are both shown by QuesType15or4Holder, built with
                    // identical arguments.
                    QuesType15or4Holder typeHolderM4 = new QuesType15or4Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeHolderM4.getContainer();
                    page.setTag(typeHolderM4);
                    break;
                case Y5:
                case S5:
                case M5:
                    QuesType5Holder type5Holder = new QuesType5Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = type5Holder.getContainer();
                    page.setTag(type5Holder);
                    break;
                case Y6:
                case S6:
                case M6:
                    // Passes pages.size() where the other cases call getCount(); both give the
                    // same number.
                    QuesType6Holder type6Holder = new QuesType6Holder(
                            context, question,
                            position, pages.size(),
                            type, container, mActivityRf.get());
                    page = type6Holder.getContainer();
                    page.setTag(type6Holder);
                    break;
                case Y7:
                case S7:
                case M7:
                    // The 7 and 13 types share QuesType13or7Holder, built with identical
                    // arguments.
                    QuesType13or7Holder type7Holder = new QuesType13or7Holder(
                            context, question,
                            position,
                            getCount(), type, container, mActivityRf.get());
                    page = type7Holder.getContainer();
                    page.setTag(type7Holder);
                    break;
                case Y8:
                case S8:
                case M8:
                    // Gets the small questions and the activity but no container, as do the
                    // holders for 14, 16 and M34.
                    QuesType8Holder type8Holder = new QuesType8Holder(
                            context, question,
                            position,
                            getCount(), type,
                            question.getSmallQuestions(), mActivityRf.get());
                    page = type8Holder.getContainer();
                    page.setTag(type8Holder);
                    break;
                case Y9:
                case S9:
                case M9:
                    QuesType9Holder type9Holder = new QuesType9Holder(
                            context, question,
                            position,
                            getCount(), type,
                            question.getSmallQuestions(), mActivityRf.get(), container);
                    page = type9Holder.getContainer();
                    page.setTag(type9Holder);
                    break;
                case Y10:
                case S10:
                case M10:
                    QuesType10Holder type10Holder = new QuesType10Holder(
                            context, question,
                            position,
                            getCount(), type, container, mActivityRf.get());
                    page = type10Holder.getContainer();
                    page.setTag(type10Holder);
                    break;
                case Y11:
                case S11:
                case M11:
                    QuesType11Holder type11Holder = new QuesType11Holder(
                            context, question,
                            position,
                            getCount(), type,
                            question.getSmallQuestions(), container, mActivityRf.get());
                    page = type11Holder.getContainer();
                    page.setTag(type11Holder);
                    break;
                case Y12:
                case S12:
                case M12:
                    // Only this holder receives isSubmitWork.
                    QuesType12Holder type12Holder = new QuesType12Holder(
                            context, question,
                            position,
                            getCount(), type,
                            isSubmitWork, container, mActivityRf.get());
                    page = type12Holder.getContainer();
                    page.setTag(type12Holder);
                    break;
                case Y13:
                case S13:
                case M13:
                    // Same holder and arguments as the 7 types above.
                    QuesType13or7Holder type13Holder = new QuesType13or7Holder(
                            context, question,
                            position,
                            getCount(), type, container, mActivityRf.get());
                    page = type13Holder.getContainer();
                    page.setTag(type13Holder);
                    break;
                case Y14:
                case S14:
                case M14:
                    QuesType14Holder type14Holder = new QuesType14Holder(
                            context, question,
                            position,
                            getCount(), type, mActivityRf.get());
                    page = type14Holder.getContainer();
                    page.setTag(type14Holder);
                    break;
                case Y15:
                case S15:
                case M15:
                    // Same holder and arguments as the 4 types above.
                    QuesType15or4Holder typeHolderM15 = new QuesType15or4Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeHolderM15.getContainer();
                    page.setTag(typeHolderM15);
                    break;
                case Y16:
                case S16:
                case M16:
                    QuesType16Holder type16Holder = new QuesType16Holder(
                            context, question,
                            position, getCount(),
                            type, question.getSmallQuestions(), mActivityRf.get());
                    page = type16Holder.getContainer();
                    page.setTag(type16Holder);
                    break;
                case Y17:
                case S17:
                case M17:
                    QuesType17Holder type17Holder = new QuesType17Holder(
                            context, question,
                            position, getCount(),
                            type, question.getSmallQuestions(), container, mActivityRf.get());
                    page = type17Holder.getContainer();
                    page.setTag(type17Holder);
                    break;
                case Y18:
                case S18:
                case M18:
                    QuesType18Holder type18Holder = new QuesType18Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = type18Holder.getContainer();
                    page.setTag(type18Holder);
                    break;
                case Y19:
                case S19:
                case M19:
                    QuesType19Holder type19Holder = new QuesType19Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = type19Holder.getContainer();
                    page.setTag(type19Holder);
                    break;

                // D1 has a single case and uses the holder named for 20. The S23 to S25, Y20 to
                // Y22 and M34 to M36 cases below likewise each have one case and their own holder,
                // with no Y/S/M siblings.
                case D1:
                    QuesType20Holder type20Holder = new QuesType20Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = type20Holder.getContainer();
                    page.setTag(type20Holder);
                    break;


                case S23:
                    QueTypeS23Holder typeS23Holder = new QueTypeS23Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeS23Holder.getContainer();
                    page.setTag(typeS23Holder);
                    break;

                case S24:
                    QueTypeS24Holder typeS24Holder = new QueTypeS24Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeS24Holder.getContainer();
                    page.setTag(typeS24Holder);
                    break;

                case S25:
                    QueTypeS25Holder typeS25Holder = new QueTypeS25Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeS25Holder.getContainer();
                    page.setTag(typeS25Holder);
                    break;



                case Y20:
                    QueTypeY20Holder typeY20Holder = new QueTypeY20Holder(
                            context, question,
                            position, getCount(),
                            type,  mActivityRf.get(), container);
                    page = typeY20Holder.getContainer();
                    page.setTag(typeY20Holder);
                    break;

                case Y21:
                    QueTypeY21Holder typeY21Holder = new QueTypeY21Holder(
                            context, question,
                            position, getCount(),
                            type, container, mActivityRf.get());
                    page = typeY21Holder.getContainer();
                    page.setTag(typeY21Holder);
                    break;

                case Y22:
                    QueTypeY22Holder typeY22Holder = new QueTypeY22Holder(
                            context, question,
                            position, getCount(),
                            type,  container, mActivityRf.get());
                    page = typeY22Holder.getContainer();
                    page.setTag(typeY22Holder);
                    break;

                case M34:
                    // This constructor takes the type string first and the count before the
                    // position, the reverse of the other holders, and gets no container.
                    QueTypeM34Holder queTypeM34Holder = new QueTypeM34Holder(type,context, question,
                            getCount(),
                            position, mActivityRf.get());
                    page = queTypeM34Holder.getContainer();
                    page.setTag(queTypeM34Holder);
                    break;

                case M35:
                    // Like type 2, this holder receives both the voice evaluator and the small
                    // questions.
                    QuesTypeM35Holder typem35Holder = new QuesTypeM35Holder(
                            context, question,
                            position, getCount(),
                            type, voiceEvaluate, question.getSmallQuestions(), container, mActivityRf.get());
                    page = typem35Holder.getContainer();
                    page.setTag(typem35Holder);
                    break;

                case M36:
                    QuesTypeM36Holder typem36Holder = new QuesTypeM36Holder(
                            context, question,
                            position, getCount(),
                            type, voiceEvaluate, container, mActivityRf.get());
                    page = typem36Holder.getContainer();
                    page.setTag(typem36Holder);
                    break;
            }
            // Most holders receive the pager container, so the built view may already have a
            // parent. addView throws IllegalStateException for a view that still has one, hence
            // the detach.
            ViewGroup parent = (ViewGroup) page.getParent();
            if (parent != null) {
                parent.removeView(page);
            }
            // The id is the position at first build; the reuse path does not reset it, so a cached
            // page keeps this id even if the list changes later.
            page.setId(position);
            container.addView(page);
        }
        // destroyItem casts this key object back to View and isViewFromObject compares it by
        // identity.
        return page;
    }

}
