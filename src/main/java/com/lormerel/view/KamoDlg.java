/*
 * Modal grid picker that walks a three-level region hierarchy loaded from a bundled asset. Tapping
 * a province swaps the grid to its cities, tapping a city swaps it to that city's districts, and
 * tapping a district only records its name. The right title button steps back one level using the
 * cached province and city lists. The left button reports the three recorded names, with fromType,
 * to the listener and closes the dialog. listDatas is the list given to the grid adapter, and each
 * level change clears and refills it before notifying the adapter.
 */
package com.lormerel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.bean.KamoBase;
import com.lormerel.bean.KamoCity;
import com.lormerel.bean.KamoDistrict;
import com.lormerel.bean.KamoProvince;
import com.lormerel.commonadapter.CommonAdapter;
import com.lormerel.commonadapter.ViewHolder;
import com.lormerel.listner.KamoDlgSelectListner;
import com.lormerel.tools.CommonUtil;
import com.lormerel.tools.PullProvinceService;

import java.io.InputStream;
import java.util.ArrayList;

public class KamoDlg extends Dialog{

	private GridView dlg_grid=null;
	CommonAdapter<KamoBase> adapter;
	// 地址选择项目列表
	ArrayList<KamoBase> listDatas = new ArrayList<KamoBase>();
	/**
	 * Province list kept from the initial load and restored when stepping back from the city
	 * level; it is null if loading failed.
	 */
	ArrayList<KamoBase> listDatasTempP = new ArrayList<KamoBase>();
	/**
	 * Cities of the most recently opened province, restored when stepping back from the district
	 * level.
	 */
	ArrayList<KamoBase> listDatasTempC = new ArrayList<KamoBase>();
	
	private Context context;
	/**
	 * Passed back unchanged as the first listener argument, so the caller can tell which field the
	 * picked names are for.
	 */
	private int fromType;
	KamoDlgSelectListner listner;
	private int position;// 当前level在dialog grid中的position
	TextView kamo_dlg_title_name;
	TextView kamo_dlg_left;
	TextView kamo_dlg_right;
	/**
	 * 0 shows provinces, 1 cities, 2 districts; only grid taps raise it and only the right button
	 * lowers it.
	 */
	private int currentLevel = 0;
	/**
	 * Names picked at each level, written only through setTitleName; an empty string means nothing
	 * is picked at that level.
	 */
	private String pName = "";
	private String cName = "";
	private String dName = "";
	// 临时Province变量
	private String temppName = "";
	public KamoDlg(Context context) {
		super(context);
		this.context = context;
	}
	public KamoDlg(Context context,int theme,int fromType,KamoDlgSelectListner listner)
	{
		super(context,theme);
		this.context=context;
		this.fromType = fromType;
		this.listner = listner;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.kamo_dialog_gridlayout);
		 kamo_dlg_title_name = (TextView)findViewById(R.id.kamo_dlg_title_name);
		 kamo_dlg_left = (TextView)findViewById(R.id.kamo_dlg_left);
		 kamo_dlg_right = (TextView)findViewById(R.id.kamo_dlg_right);
		 // The listener receives whatever names are recorded, so any level that was never reached
		 // arrives as an empty string.
		 kamo_dlg_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// 调用interface执行变更事件的操作
				listner.changeSelectListner(fromType,pName,cName,dName);
				dismiss();
			}
		});
		 
		 
		kamo_dlg_right.setOnClickListener(new View.OnClickListener()
			{
				@SuppressWarnings("rawtypes")
				@Override
				public void onClick(View v) {
					// Steps back one level; because setTitleName also rewrites the title, the last
					// call in each branch decides what the title shows.
					switch(currentLevel)
					{
						case 0:// 第一级
							// Already at the top, so the province name is cleared and the title is
							// reset to the country-wide text.
							CommonUtil.showToast(getContext(), "已经是最后一级");
							setTitleName(0,"");
							kamo_dlg_title_name.setText("全国");
							break;
						case 1:// 第二级
							// 省级菜单
							if ( listDatasTempP != null)
							{
								listDatas.clear();
								listDatas.addAll(listDatasTempP);
								adapter.notifyDataSetChanged();
							}
							// Both city and province names are cleared; the fixed text set below
							// then overwrites the empty title those calls left.
							setTitleName(1,"");
							setTitleName(0,"");
							currentLevel = 0;
							kamo_dlg_title_name.setText("全国");
							break;
						case 2:// 第三级
							// 市级菜单
							if ( listDatasTempC != null)
							{
								listDatas.clear();
								listDatas.addAll(listDatasTempC);
								adapter.notifyDataSetChanged();
							}
							// Example: going back from a city's districts empties dName and cName,
							// and the final call puts the cached province name back into both
							// pName and the title.
							setTitleName(2,"");
							setTitleName(1,"");
							setTitleName(0,temppName);
							currentLevel = 1;
							break;
						default:
								break;
					}
				}
			});
		
		dlg_grid=(GridView)findViewById(R.id.gridview);
		// 启动的时候要显示省的list，先清空datalist
		ArrayList<KamoBase> kamoBases = getListData();
		listDatas.clear();
		if ( kamoBases != null)
			listDatas.addAll(kamoBases);
		listDatasTempP = kamoBases;//省级列表保留使用
		adapter = new CommonAdapter<KamoBase>(context,listDatas,R.layout.kamo_grid_item) {
			@Override
			public void convert(ViewHolder helper, KamoBase item) {
				helper.setText(R.id.itemText, item.getName());
			}
		};
		dlg_grid.setAdapter(adapter);
		
		dlg_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Index within whichever level is showing at the time of the tap, not within the
				// whole hierarchy.
				position = arg2;// 这个要给外面用的
				KamoBase base = adapter.getItem(arg2);
				// A province or city whose child list is null or empty changes neither the level
				// nor any recorded name.
				if ( base instanceof  KamoProvince)
				{
					ArrayList<KamoBase> listCites = ((KamoProvince)base).getCities();
					if ( listCites != null && listCites.size()>0)
					{
						currentLevel = 1;// 显示市级列表
						// 以省为单位，把对应的市缓存到内存中
						listDatasTempC = listCites;
						listDatas.clear();
						listDatas.addAll(listCites);
						adapter.notifyDataSetChanged();
						// 更新当前title
						String name = base.getName();
						temppName = name;// 省的temp变量保留
						setTitleName(0,name);
					}
				}
				// Example: tapping a city with 5 districts sets currentLevel to 2, shows those 5
				// items and records the city as cName, while pName keeps the province.
				if ( base instanceof KamoCity)
				{
					ArrayList<KamoBase> listDistricts = ((KamoCity)base).getDistricts();
					if ( listDistricts != null && listDistricts.size()>0)
					{
						currentLevel = 2;// 显示区县列表
						listDatas.clear();
						listDatas.addAll(listDistricts);
						adapter.notifyDataSetChanged();
						// 更新当前title
						String name = base.getName();
						setTitleName(1,name);
					}
				}
				// 第三级区县
				if ( base instanceof KamoDistrict)
				{
					// Districts are leaves: the grid stays as it is, and tapping another district
					// just replaces dName and the title.
					String name = base.getName();
					setTitleName(2,name);
				}
			}
		});
		
		// Sizes the dialog to its content and anchors it at the top of the screen, 300 pixels
		// down.
		Window win = this.getWindow();
        if (win != null) {
            WindowManager.LayoutParams lp = win.getAttributes();
            if (lp != null) {
            	lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            	lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            	lp.y = 300;
            	lp.gravity = Gravity.TOP;
            }
        }
	}
	
	// 设置title，并记录对应级别的名称
	public void setTitleName(int type,String name)
	{
		// type 0, 1 and 2 map to pName, cName and dName; any other value changes only the title
		// text.
		kamo_dlg_title_name.setText(name);
		switch(type)
		{
			case 0:
				pName = name;
				break;
			case 1:
				cName = name;
				break;
			case 2:
				dName = name;
				break;
			default:
				break;
		}
	}
	
	// 获取当前的position值
	public int getPosition()
	{
		return position;
	}
	
	/**
	 * Parses the bundled province asset. Returns null for an empty result or for any exception
	 * while opening or parsing, and closes the stream in finally either way.
	 */
	private ArrayList<KamoBase> getListData()
	{
		try
		{
			InputStream inStream = context.getResources().getAssets().open("province_datas.txt");  
			try {
				ArrayList<KamoBase> kamoProvince = PullProvinceService.getKamoProvince(inStream);
				if ( kamoProvince != null && kamoProvince.size()>0)
					return kamoProvince;
				else
					return null;
				} catch(Throwable e)
				{
					e.printStackTrace();
				} finally
				{
					try
					{
						inStream.close();
					} catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		return null;
	}
}
