/*
 * A text view that draws a horizontal line across its vertical middle on every draw and, when an
 * underline colour is set, a second line along its bottom edge, then lets the normal text drawing
 * paint on top. Colour and bold spans come either from layout attributes for a fixed character
 * range or, later, from the two public methods. All styling is built in mStyle, a
 * SpannableStringBuilder copied from the current text, and shown by passing it back to setText.
 */
package com.beltenor.mechrevo.android.viewModel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.beltenor.mechrevo.android.R;

/**
 * 功能简介：自定义控件，支持划线，下划线，关键词换颜色
 */
public class TextViewLine extends AppCompatTextView {

  /**
   * Zero (transparent) makes onDraw skip the bottom line entirely.
   */
  int mUnderLineColor = Color.TRANSPARENT;//下划线，默认为透明就不画线
  int mStrikeLineColor = Color.RED;//默认红色
  int mTextLengthColor = Color.TRANSPARENT;//默认为透明不起作用
  boolean mTextBold = false;//是否加粗，位置---选择长度关键词时。
  private Paint paint;
  boolean mStrikeLine = true;//删除线
  boolean mUnderLine = false;//下划线
  /**
   * The start index is inclusive and the end exclusive, as the span calls use them; -1 means no
   * range was given.
   */
  int mStart = -1;//要更改颜色的字符的起始位置
  int mEnd = -1;//要更改颜色的字符的结束位置
  SpannableStringBuilder mStyle;//样式对象

  public TextViewLine(Context context) {
    this(context, null);
  }

  public TextViewLine(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initPaint(context,attrs);
  }

  public TextViewLine(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void initPaint(Context context, AttributeSet attrs) {
    // Attribute values override the field defaults, and the array is recycled once all of them are
    // read.
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextViewLine);
    mUnderLineColor = typedArray.getColor(R.styleable.TextViewLine_setUnderLineColor, Color.TRANSPARENT);//下划线
    mStrikeLineColor = typedArray.getColor(R.styleable.TextViewLine_setStrikeLineColor, Color.RED);//删除线颜色
    mTextLengthColor = typedArray.getColor(R.styleable.TextViewLine_setTextLengthColor,Color.TRANSPARENT);//选择长度关键词时。
    mTextBold = typedArray.getBoolean(R.styleable.TextViewLine_setLengthTextBold,false);//是否加粗，默认不加粗
    mStart = typedArray.getInt(R.styleable.TextViewLine_setTextStartColorIndex,-1);//范围字体开始下标
    mEnd = typedArray.getInt(R.styleable.TextViewLine_setTextEndColorIndex,-1);//范围字体结束下标
    typedArray.recycle();
    // toString drops any spans already on the text, so mStyle starts out plain.
    mStyle = new SpannableStringBuilder(getText().toString());
    paint = new Paint();
    paint.setColor(mStrikeLineColor);
    paint.setStrokeWidth(5);
    paint.setStrikeThruText(mStrikeLine);

    //选择字体范围就判断值是不是不符合规范
    if (getTextSize()>0) {
      // Example: for the text "hello", start 1 and end 3 style "el"; an end of 6, or an end equal
      // to the start, is rejected and nothing is styled.
      if (mStart!=-1 && mEnd>mStart && mEnd<=mStyle.length()) {
        if (mTextBold) {
          mStyle.setSpan(new StyleSpan(Typeface.BOLD),mStart,mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (mTextLengthColor!=0) {
          mStyle.setSpan(new ForegroundColorSpan(mTextLengthColor),mStart,mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          setText(mStyle);
        }
      }
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    float w = getWidth();
    float h = getHeight();
    // The colour is set again on every draw because the underline branch below leaves the paint
    // holding the underline colour.
    paint.setColor(mStrikeLineColor);
    canvas.drawLine(0, h / 2, w, h / 2, paint);


    if (mUnderLineColor !=0) {
      paint.setStrikeThruText(false);
      paint.setUnderlineText(mUnderLine);
      paint.setColor(mUnderLineColor);
      canvas.drawLine(0, h, w, h, paint);
    }
    //避免无法显示文字
    super.onDraw(canvas);
  }

  /**
   * 高亮关键字---全部文字
   */
  public void setKeyWordColorAndBold(String keyWord, int color, boolean isBold) {
    int start = 0;
    // mStyle is rebuilt only when the shown text differs from it, so while the text is unchanged,
    // earlier keyword spans stay and stack up with new ones.
    if (!mStyle.toString().equals(getText().toString())) {
      mStyle = new SpannableStringBuilder(getText().toString());
    }
    while (start < getText().length()) {
      int index = getText().toString().indexOf(keyWord, start);
      if (index == -1) {
        break;
      }
      // Searching resumes after each match, so matches never overlap: for "aaa" and the keyword
      // "aa", only indices 0 to 2 are styled.
      start = index + keyWord.length();
      mStyle.setSpan(new ForegroundColorSpan(color),index, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (isBold) {
        mStyle.setSpan(new StyleSpan(Typeface.BOLD),index, start,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    setText(mStyle);
  }

  /**
   * 高亮关键字---选择范围
   */
  public void setmTextLengthColorAndBold(int mStart, int mEnd, int mTextLengthColor, boolean mTextBold) {

    //选择字体范围就判断值是不是不符合规范
    if (getTextSize()>0) {
      // The parameters shadow the fields of the same names, so the range and colour from XML stay
      // unchanged; the span goes onto mStyle as it was last built.
      if (mStart>=0 && mEnd>mStart && mEnd<=mStyle.length()) {
        mStyle.setSpan(new ForegroundColorSpan(mTextLengthColor),mStart,mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (mTextBold) {
          mStyle.setSpan(new StyleSpan(Typeface.BOLD),mStart,mEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(mStyle);
      }
    }
  }
}
