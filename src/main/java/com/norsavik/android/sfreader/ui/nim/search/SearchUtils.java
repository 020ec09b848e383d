/*
 * Static helpers for the search bar. translateXAndDisappear and translateXAndShow slide the icon
 * and hint together with a decelerating animation and forward its start, end and cancel events to
 * an AnimationListener. The recent-keyword list is kept in the "search" SharedPreferences file
 * under "SEARCH_HISTORY" as one string joined with ",^$". setSearchHistory moves a keyword to the
 * front and writes at most five entries, which getSearchHistory splits back into a mutable list.
 */
package com.norsavik.android.sfreader.ui.nim.search;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchUtils {

  /**
   * Durations are in milliseconds; both animations below use the short one.
   */
  public static int ANIMATION_DURATION_SHORT = 150;
  public static int ANIMATION_DURATION_MEDIUM = 400;
  public static int ANIMATION_DURATION_LONG = 800;

  /**
   * Slides the icon from its layout left to x 0 in its parent and the hint to just right of the
   * icon. For example, an icon at left 200 and 40 wide moves 200 to 0, while the hint moves to x
   * 40.
   */
  public static void translateXAndDisappear(final View icon, final View hint, final AnimationListener listener) {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(icon, "X", icon.getLeft(), 0F);
    ObjectAnimator hintAnimator = ObjectAnimator.ofFloat(hint, "X", hint.getLeft(), icon.getWidth());

    set.setDuration(ANIMATION_DURATION_SHORT);
    set.setInterpolator(new DecelerateInterpolator());
    // 排序,组合动画
    set.play(iconAnimator).with(hintAnimator);
    // The listener may be null; each event is forwarded with the icon and the hint, and repeats
    // are ignored.
    set.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if(listener != null) {
          listener.onAnimationStart(icon, hint);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if(listener != null) {
          listener.onAnimationEnd(icon, hint);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        if(listener != null) {
          listener.onAnimationCancel(icon, hint);
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
    set.start();
  }

  /**
   * Animates both views from their current X back to their layout left, so it also works from a
   * half-finished slide.
   */
  public static void translateXAndShow(final View icon, final View hint, AnimationListener listener) {
    AnimatorSet set = new AnimatorSet();

    ObjectAnimator iconAnimator = ObjectAnimator.ofFloat(icon, "X", icon.getX(), icon.getLeft());
    ObjectAnimator hintAnimator = ObjectAnimator.ofFloat(hint, "X", hint.getX(), hint.getLeft());

    set.setDuration(ANIMATION_DURATION_SHORT);
    set.setInterpolator(new DecelerateInterpolator());
    // 排序,组合动画
    set.play(iconAnimator).with(hintAnimator);
    set.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        if(listener != null) {
          listener.onAnimationStart(icon, hint);
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if(listener != null) {
          listener.onAnimationEnd(icon, hint);
        }
      }

      @Override
      public void onAnimationCancel(Animator animation) {
        if(listener != null) {
          listener.onAnimationCancel(icon, hint);
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {}
    });
    set.start();
  }

  public static List<String> getSearchHistory(Context context) {
    SharedPreferences pref = context.getSharedPreferences("search", Context.MODE_PRIVATE);
    String history = pref.getString("SEARCH_HISTORY", null);
    List<String> list;
    if(!TextUtils.isEmpty(history)){
      // The caret and dollar are escaped, so the regex splits on the literal ",^$" that
      // setSearchHistory writes between entries.
      String[] res = history.split(",\\^\\$");
      // Copied into an ArrayList because Arrays.asList is fixed-size, and setSearchHistory removes
      // and inserts entries.
      list = new ArrayList<>(Arrays.asList(res));
    } else {
      list = new ArrayList<>();
    }
    return list;
  }

  /**
   * Example: stored [a,b,c,d,e] plus "c" gives [c,a,b,d,e]. Adding "f" to that gives
   * [f,c,a,b,d,e], which is written as "f,^$c,^$a,^$b,^$d", so "e" is dropped.
   */
  public static void setSearchHistory(final Context context, final String keyword) {
    List<String> history = getSearchHistory(context);
    StringBuilder builder = new StringBuilder();
    for(String k : history) {
      // Matching is exact and case-sensitive; breaking right after the remove stops the loop
      // before the iterator is used on the changed list.
      if(k.equals(keyword)) {
        history.remove(k);
        break;
      }
    }

    history.add(0, keyword);
    for(int i = 0; i < history.size(); i++) {
      builder.append(history.get(i));
      // 最后一个和第五个直接停止,不需要加分隔符
      if(i == history.size() - 1 || i == 4) {
        break;
      }
      builder.append(",^$");
    }
    SharedPreferences pref = context.getSharedPreferences("search", Context.MODE_PRIVATE);
    // apply writes asynchronously, but the in-memory preferences update at once, so an immediate
    // getSearchHistory already sees the new list.
    pref.edit().putString("SEARCH_HISTORY", builder.toString()).apply();
  }

  public static void clearSearchHistory(Context context) {
    SharedPreferences pref = context.getSharedPreferences("search", Context.MODE_PRIVATE);
    // Clears every key in the "search" preferences file, not only the history key.
    pref.edit().clear().apply();
  }

  /**
   * SearchUtils ignores the boolean each callback returns.
   */
  public interface AnimationListener {

    boolean onAnimationStart(View... views);

    boolean onAnimationEnd(View... views);

    boolean onAnimationCancel(View... views);
  }
}
