/*
 * Presents a list of three languages and switches the application locale to the one the user taps,
 * then closes. Each list item pairs an integer id with a display string. A tap maps the item's id
 * to a language tag ("en", "fr" or "es") and passes it to TPMobileApp. The screen finishes after
 * any in-range tap, even one whose id matches no language.
 */
package com.BRADALOR.tpMobile.Shell.Forms;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

public class LocaleActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {

  /**
   * These ids exist only to map list items back to language tags in onItemClick, and each must be
   * distinct.
   */
  private static final int LANG_CODE_ENG = 0xC9;
  private static final int LANG_CODE_FRAN = 0xCA;
  private static final int LANG_CODE_SPAN = 0xCB;

  private static final String LANG_ENG = "en";
  private static final String LANG_FRAN = "fr";
  private static final String LANG_SPAN = "es";
  
  private ListView m_listView;
  private List<OptionListItem> m_optList;
  private OptionListAdapter m_OptionListAdapter;
  
  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.shell_locale);
    m_listView = (ListView)findViewById(R.id.locale_list);

    // The overscroll header and footer setters only exist from API level 9, which the TargetApi
    // annotation also declares.
    if(Build.VERSION.SDK_INT >= 9){
      m_listView.setOverscrollHeader(null);
      m_listView.setOverscrollFooter(null);
    }
    m_optList = new ArrayList<OptionListItem>();
    m_OptionListAdapter = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optList);
    m_listView.setAdapter(m_OptionListAdapter);
    m_listView.setOnItemClickListener(this);

    loadLocaleData();
    // The adapter was attached while the list was still empty, so it must be told that the three
    // items have been added.
    m_OptionListAdapter.notifyDataSetChanged();  	
  }

  /**
   * List order fixes the positions used by onItemClick: English at 0, French at 1, Spanish at 2.
   */
  private void loadLocaleData(){	 
    m_optList.add(new OptionListItem(LANG_CODE_ENG, getString(R.string.locale_en)));
    m_optList.add(new OptionListItem(LANG_CODE_FRAN, getString(R.string.locale_fr)));
    m_optList.add(new OptionListItem(LANG_CODE_SPAN, getString(R.string.locale_es)));
  }

  private void setLocale(String locStr) {
	// The tag is passed to setLocale before applyLocale is called.
	TPMobileApp.setLocale(locStr);  
    TPMobileApp.applyLocale();
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // This guards against a position beyond the backing list, in which case the screen stays open.
    if(position < m_optList.size()){
      int itemId = m_optList.get(position).getItemId();
      switch (itemId) {
      case LANG_CODE_ENG:
    	  setLocale(LANG_ENG);
    	  break;
      case LANG_CODE_FRAN:
    	  setLocale(LANG_FRAN);
    	  break;
      case LANG_CODE_SPAN:
    	  setLocale(LANG_SPAN);
    	  break;      
      default:
        break;
      }   
      finish();
    }
  }
}
