/*
 * Builds a single-line text entry made of an inflated EditText and a clear button, and controls
 * which characters it accepts. Three settings drive both a NumberKeyListener and a set of
 * InputFilters: whether letters are allowed, whether they are upper case only, and how many
 * decimal places are permitted. Every setter that changes them rebuilds the filters through
 * updateFilter. The listener reads the settings live each time it is queried. Text changes are
 * forwarded, trimmed, to an optional iTextChangedListener. Values from XML attributes are read
 * before the child views are set up, so they apply from the start.
 */
package com.BRADALOR.tpMobile.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;

public class ClearTextInputView extends RelativeLayout {

  private static final int DEFAULT_MAX_LENGTH = 255;

  private static final String DIGITS = "1234567890";
  private static final String CHARACTERS_UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
  private static final String CHARACTERS_LOWER_CASE = "abcdefghijklmnopqrstuvwxyz";
  private static final String SYMBOL_NUMBER = " -.1234567890";
  private static final String SYMBOL_DECIMAL = ".";

  private String m_defaultValue = "";
  private int m_maxLength = DEFAULT_MAX_LENGTH;
  private boolean m_allowCharacters = false; 
  private boolean m_onlyCaps = true; 
  private int m_decimalPlaces = 0;

  private iTextChangedListener m_textChangedListenter;

  private View m_parent;
  private EditText m_inputView;
  private ImageView m_clearView;

  /**
   * Example: with letters off and two decimal places, the accepted set is "1234567890." and the
   * keyboard is numeric with the decimal flag. With letters and caps only, it is A to Z plus
   * space, minus, dot and the digits.
   */
  private KeyListener m_keyListener = new NumberKeyListener() {
    @Override
    public int getInputType() {
      // capital letters when characters are allowed, otherwise a number keyboard
      return isAllowCharacters()? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS : InputType.TYPE_CLASS_NUMBER | (getDecimalPlaces() > 0? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0);
    }

    @Override
    protected char[] getAcceptedChars() {
      String text = DIGITS;
      if(isAllowCharacters()){
        if(isOnlyCaps()){
          text = CHARACTERS_UPPER_CASE + SYMBOL_NUMBER;	
        }
        else{
          text = CHARACTERS_LOWER_CASE + CHARACTERS_UPPER_CASE + SYMBOL_NUMBER; 
        }
      }
      else if(getDecimalPlaces() > 0){
        text += SYMBOL_DECIMAL;  
      }
      return text.toCharArray();
    }
  };

  private TextWatcher m_textWatcher = new TextWatcher() {
    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    // Only this callback forwards anything. The listener receives trimmed text, so padding with
    // spaces is not reported as content.
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if (m_textChangedListenter != null) {
        m_textChangedListenter.onTextChanged(s.toString().trim());
      }
    }
  };

  public ClearTextInputView(Context context) {
    super(context);
    initView();      
  }
  
  public ClearTextInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Attribute values are loaded before initView, so the default text and limits are in place
    // when the filters are first built.
    TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
    initAttrValues(typedArr);
    initView();
  }

  public ClearTextInputView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.ClearTextInputView);
    initAttrValues(typedArr);
    initView();
  }

  private void initView(){
    if(m_parent == null){
      // Inflating with this view as root attaches the layout and returns this view, so m_parent
      // and findViewById search the same tree.
      m_parent = LayoutInflater.from(getContext()).inflate(R.layout.clear_text_input_layout, this);
    }
    if(m_inputView == null){
      m_inputView = (EditText)m_parent.findViewById(R.id.text_edit);    
    }  
    if(m_clearView == null){
      m_clearView = (ImageView)findViewById(R.id.clear_button);
    }
    // The default text is set before the text watcher is added below, so it produces no change
    // callback.
    m_inputView.setText(m_defaultValue);
    m_clearView.setOnClickListener(new OnClickListener(){

      @Override
      public void onClick(View v) {
        m_inputView.setText("");
      }
    });
    updateFilter();

    m_inputView.setKeyListener(m_keyListener);
    m_inputView.addTextChangedListener(m_textWatcher);
  }

  private void initAttrValues(TypedArray typedArr){
    // If the attribute is absent this can be null, unlike setDefaultValue, which substitutes an
    // empty string.
    m_defaultValue = typedArr.getString(R.styleable.ClearTextInputView_defaultValue);
    // The XML value is not range-checked here. updateFilter falls back to 255 when it is zero or
    // negative.
    m_maxLength = typedArr.getInteger(R.styleable.ClearTextInputView_maxLength, DEFAULT_MAX_LENGTH);
    m_allowCharacters = typedArr.getBoolean(R.styleable.ClearTextInputView_allowCharacters, false);
  }

  public void setTextChangedListener(iTextChangedListener listener){
    m_textChangedListenter = listener;
  }

  public void setDefaultValue(String value){
    m_defaultValue = value == null? "" : value;
    m_inputView.setText(m_defaultValue);
  }

  public String getDefaultValue(){
    return m_defaultValue;
  }

  /**
   * Values of zero or below are ignored, and the previous limit stays in force.
   */
  public void setMaxLength(int maxLength){
    if(maxLength > 0){
      m_maxLength = maxLength;
      updateFilter();
    }
  }

  public int getMaxLength(){
    return m_maxLength;
  }

  public void setAllowCharacters(boolean allowCharacters){
    m_allowCharacters = allowCharacters;
    // The same listener is set again so the EditText re-reads the input type, which now depends on
    // the new flag.
    m_inputView.setKeyListener(m_keyListener);
    updateFilter();
  }

  public boolean isAllowCharacters(){
    return m_allowCharacters;
  }

  public void setOnlyCaps(boolean value){
	  m_onlyCaps = value; 
	  updateFilter(); 
	  }
  public boolean isOnlyCaps(){ return m_onlyCaps; }

  public void setDecimalPlaces(int value){
    m_decimalPlaces = value;
    updateFilter();    
  }	

  public int getDecimalPlaces(){
    return m_decimalPlaces;
  }

  /**
   * Unlike the raw EditText content, this value is trimmed at both ends.
   */
  public String getText(){
    return m_inputView.getText().toString().trim();
  }

  public void setText(String value){
    m_inputView.setText(value);
  }

  /**
   * Each call replaces the whole filter array. With letters allowed, AllCaps is added only when
   * caps are enforced. Without letters, a DecimalDigitsInputFilter built from the current decimal
   * places is used instead.
   */
  private void updateFilter(){ 
    if(isAllowCharacters()){
      if(isOnlyCaps()){
        m_inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getMaxLength() > 0? getMaxLength() : DEFAULT_MAX_LENGTH), new InputFilter.AllCaps()});
      }
      else{
    	m_inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getMaxLength() > 0? getMaxLength() : DEFAULT_MAX_LENGTH)});
      }
    }
    else{
      m_inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getMaxLength() > 0? getMaxLength() : DEFAULT_MAX_LENGTH), new DecimalDigitsInputFilter(getDecimalPlaces())});
    }
  }
}
