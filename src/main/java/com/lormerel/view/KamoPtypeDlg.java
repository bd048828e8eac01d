/*
 * Single-level picker over a fixed list of ten labels shown in a grid. Tapping a cell records its
 * label in pTypeName and shows it in the title. The left button hands that label to the listener
 * and closes the dialog. The right button, relabeled at creation, closes the dialog without
 * reporting anything.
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
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lormerel.R;
import com.lormerel.listner.KamoDlgSelectListner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KamoPtypeDlg extends Dialog{

	private GridView dlg_grid=null;
	
	private Context context;
	KamoDlgSelectListner listner;
	TextView kamo_dlg_title_name;
	TextView kamo_dlg_left;
	TextView kamo_dlg_right;
	/**
	 * Stays empty until a cell is tapped, so confirming without a tap reports an empty string.
	 */
	private String pTypeName = "";
	public KamoPtypeDlg(Context context){
		super(context);
		this.context = context;
	}
	public KamoPtypeDlg(Context context,int theme,KamoDlgSelectListner listner)
	{
		super(context,theme);
		this.context=context;
		this.listner = listner;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setContentView(R.layout.kamo_dialog_gridlayout);
		 kamo_dlg_title_name = (TextView)findViewById(R.id.kamo_dlg_title_name);
		 kamo_dlg_left = (TextView)findViewById(R.id.kamo_dlg_left);
		 kamo_dlg_right = (TextView)findViewById(R.id.kamo_dlg_right);
		 kamo_dlg_right.setText("关闭");
		 // Reports with a fixed first argument of 2 and empty third and fourth values, fitting the
		 // four-argument listener shared with the region picker.
		 kamo_dlg_left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// 调用interface执行变更事件的操作
				listner.changeSelectListner(2,pTypeName,"","");
				dismiss();
			}
		});
		 
		 
		kamo_dlg_right.setOnClickListener(new View.OnClickListener()
			{
				@SuppressWarnings("rawtypes")
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		
		dlg_grid=(GridView)findViewById(R.id.gridview);
		// Binds each map's list_value entry to the itemText view of one cell, one map per label.
		SimpleAdapter adapter = new SimpleAdapter(context, getPriorityList(), R.layout.kamo_grid_item, new String[] {"list_value"},new int[] {R.id.itemText} );
		dlg_grid.setAdapter(adapter);
		
		dlg_grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Each item is one of the maps built by getPriorityList, so this cast and key
				// lookup mirror that structure.
				HashMap<String, String> listItem = (HashMap<String, String>)adapter.getItem(arg2);
				String name = listItem.get("list_value");
				setTitleName(2,name);
			}
		});
		
		// Same placement as the region picker: sized to content, anchored to the top, 300 pixels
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
	
	// 设置title，并记录选中的名称
	public void setTitleName(int type,String name)
	{
		kamo_dlg_title_name.setText(name);
		pTypeName = name;
	}
	
	/**
	 * Builds one single-entry map per label in array order, so grid positions follow the order of
	 * strs.
	 */
	private List<HashMap<String,String>>getPriorityList()
	{
		List<HashMap<String,String>> list = new ArrayList<HashMap<String,String>>();
		String [] strs = {"大块","8-15块","3-8块","3-6块","2-5块","1-3籽","沫煤","混煤","混块","全选"};
		for(int i =0; i < strs.length;i++)
		{
			HashMap<String,String> a = new HashMap<String,String>();
			a.put("list_value",strs[i]);
			list.add(a);
		}
		return list;
	}
}
