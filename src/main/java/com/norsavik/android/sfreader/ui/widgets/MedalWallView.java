/*
 * Draws a medal badge: a filled rectangle with a downward point at the middle of its bottom edge,
 * with an icon and two texts from the inflated layout shown on top. setRank picks the icon, both
 * texts and the fill color together. The shape is traced again on every draw, using the size
 * cached in onLayout.
 */
package com.norsavik.android.sfreader.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsavik.android.core.utils.BitmapUtils;
import com.norsavik.android.reader.R;

public class MedalWallView extends FrameLayout {
    private ImageView imageView;
    private TextView starTv;
    private TextView scoreTv;

    private Paint paint;
    /**
     * Height of the bottom point: the side edges stop this far above the bottom, and the point
     * reaches the full height.
     */
    private int trianglePadding = BitmapUtils.dp2px(16);
    private Path path;

    private int width;
    private int height;

    /**
     * Only a Context constructor is declared, so this view is created in code rather than inflated
     * from layout XML.
     */
    public MedalWallView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();

        LayoutInflater.from(getContext()).inflate(R.layout.view_medal_wall, this, true);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT));
        imageView = findViewById(R.id.md_icon);
        starTv = findViewById(R.id.md_star);
        scoreTv = findViewById(R.id.md_score);
        // A FrameLayout, like other ViewGroups, skips onDraw unless this flag is cleared; without
        // this call the badge shape would never be painted.
        setWillNotDraw(false);
    }

    public void setRank(int rank) {
        // Ranks 1 to 5 are handled. Any other value leaves the icon, texts and fill color as they
        // were. Before the first call the paint keeps its default color.
        switch (rank) {
            case 1:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.medal_wall_copper));
                starTv.setText(R.string.medal_wall_star_copper);
                scoreTv.setText(R.string.medal_wall_name_copper);
                paint.setColor(getResources().getColor(R.color.medal_wall_copper));
                break;
            case 2:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.medal_wall_silver));
                starTv.setText(R.string.medal_wall_star_silver);
                scoreTv.setText(R.string.medal_wall_name_silver);
                paint.setColor(getResources().getColor(R.color.medal_wall_silver));
                break;
            case 3:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.medal_wall_gold));
                starTv.setText(R.string.medal_wall_star_gold);
                scoreTv.setText(R.string.medal_wall_name_gold);
                paint.setColor(getResources().getColor(R.color.medal_wall_gold));
                break;
            case 4:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.medal_wall_diamond));
                starTv.setText(R.string.medal_wall_star_diamond);
                scoreTv.setText(R.string.medal_wall_name_diamond);
                paint.setColor(getResources().getColor(R.color.medal_wall_diamond));
                break;
            case 5:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.medal_wall_king));
                starTv.setText(R.string.medal_wall_star_king);
                scoreTv.setText(R.string.medal_wall_name_king);
                paint.setColor(getResources().getColor(R.color.medal_wall_king));
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // These stay zero until the first layout pass, so a draw before that traces an empty path.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example with width 200, height 300 and a 48 px padding: the points are (0,0), (200,0),
        // (200,252), (100,300) and (0,252), then back to the start.
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, (height - trianglePadding));
        path.lineTo(width / 2, (height));
        path.lineTo(0, (height - trianglePadding));
        path.close();
        canvas.drawPath(path, paint);
        // The shape is painted before super.onDraw, and the FrameLayout draws its children after
        // onDraw, so the icon and texts appear on top of it.
        super.onDraw(canvas);
    }
}
