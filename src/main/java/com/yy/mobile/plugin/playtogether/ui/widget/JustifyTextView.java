/*
 * A TextView that draws its text itself so that wrapped lines stretch to the full view width.
 * onDraw uses the layout TextView has already built for line breaks and spacing, and does not call
 * the superclass drawing. It draws the last line, and any line ending in a newline, unchanged. It
 * spreads every other line by putting an equal gap between its characters. A single line wider
 * than the view is drawn centred through a new StaticLayout instead.
 */
package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifyTextView extends TextView {
    // TextView控件的宽度
    private int viewWidth;

    // 当前绘制行的基线位置
    private int currentY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 自定义绘制整个TextView界面
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // -------------------------------初始化------------------------------------
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        viewWidth = getMeasuredWidth();

        String text = getText().toString();
        // The first baseline is placed one text size below the top, and each later line adds
        // textHeight.
        currentY = 0;
        currentY += getTextSize();

        // --------------------------获取行距--------------------------
        Layout layout = getLayout();
        if (null == layout) return;
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
        // The line advance follows the view's line spacing. For example, a font height of 20 px
        // with a multiplier of 1.2 and an extra of 4 gives 28 px.
        textHeight = (int) (textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd());

        // -----------------------遍历TextView的每一行按两端对齐方式绘制------------------------
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int lineStart = layout.getLineStart(i);
            int lineEnd = layout.getLineEnd(i);
            // The natural width of the line with no stretching. It decides the centred fallback
            // and sets how much space the gaps must fill.
            float width = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, getPaint());
            // 单行且超出宽度的文本居中绘制，不做两端对齐
            if ((width > getWidth()) && (lineCount == 1)) {
                new StaticLayout(text, getPaint(), getWidth(), Layout.Alignment.ALIGN_CENTER, 1.2f, 0.0F, false).draw(canvas);
                return;
            }

            String line = text.substring(lineStart, lineEnd);
            // Lines that are empty or end in '\n' (paragraph ends), and the last line, stay
            // left-aligned at x 0.
            if (!isJustifiable(line) || i >= layout.getLineCount() - 1) { // 不需要两端对齐
                canvas.drawText(line, 0, currentY, textPaint);
            } else { // 单行两端对齐
                drawJustifiedLine(canvas, lineStart, line, width);
            }
            currentY += textHeight;
        }
    }

    /**
     * 绘制文本的一行，使其两端对齐
     */
    private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float width) {
        // Each gap is (viewWidth - width) / (characters - 1). For example, a 300 px view, a
        // natural width of 270 px and 11 characters give 10 gaps of 3 px each. The gap count is
        // based on the line after any two-space indent is removed.
        float startX = 0;

        // 字符分开重新绘制
        if (startsWithIndent(lineStart, line)) { // 以缩进开始的
            // A two-space ASCII indent is drawn as one unit at its own width and cut from the
            // line. startsWithIndent needs more than 3 characters, so at least two remain.
            String indent = "  ";
            canvas.drawText(indent, startX, currentY, getPaint());
            startX += StaticLayout.getDesiredWidth(indent, getPaint());
            line = line.substring(2); // 重置line
        }

        int gapCount = line.length() - 1;
        int startNum = 0;
        // Two leading full-width spaces (U+3000) are also drawn together without stretching, and
        // the loop then starts after them.
        if (line.length() > 2 && line.charAt(0) == '\u3000' && line.charAt(1) == '\u3000') { // 以全角开头的
            String leadingSpaces = line.substring(0, 2);
            float leadingWidth = StaticLayout.getDesiredWidth(leadingSpaces, getPaint());
            canvas.drawText(leadingSpaces, startX, currentY, getPaint()); // 先绘制前两个字符
            startX += leadingWidth;
            startNum = 2;
        }
        float gap = (viewWidth - width) / gapCount;

        // Draws one character at a time, moving x by that character's own width plus the shared
        // gap.
        for (int j = startNum; j < line.length(); j++) {
            String character = String.valueOf(line.charAt(j));
            float charWidth = StaticLayout.getDesiredWidth(character, getPaint());
            canvas.drawText(character, startX, currentY, getPaint());
            startX += (charWidth + gap);
        }
    }

    /**
     * 行是否以缩进开始
     */
    private boolean startsWithIndent(int lineStart, String line) {
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    /**
     * 判断字符串是否需要调整
     */
    private boolean isJustifiable(String line) {
        // A line ending in '\n' closes a paragraph, so it is not stretched.
        return null != line && line.length() != 0 && line.charAt(line.length() - 1) != '\n';
    }

}
