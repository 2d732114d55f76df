/*
 * Supplies launcher cells from a list of GameRecord. LauncherView.setAdapter calls attach, then
 * createAddCell, and its reloadCells calls createGameCell once per position. Every cell shares one
 * image loader, one set of display options and one pair of check bitmaps. attach must run before
 * setGames or any cell creation: setGames calls back into the attached view to rebuild its cells,
 * and game cells receive the bitmaps decoded in attach.
 */
package com.privara.base.widget.launcher;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privara.R;
import com.privara.game.state.GameRecord;
import com.privara.libs.utils.ViewUtils;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 屏幕适配器。
 */
public class LauncherAdapter
{
	
	// 适配游戏集合
	private List<GameRecord> games;
	//选中的
	private Bitmap  checkedBitmap;
	//未选中的
	private Bitmap  uncheckedBitmap;
	// 加载器
	private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;
	
	// 配置
	private final com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	
	private LauncherView launcherView;
	
	public void setGames(List<GameRecord> games){
		// Replaces the list and immediately rebuilds the view's cells, which needs attach to have
		// run.
		this.games = games; 
		this.launcherView.reloadCells();
		
		
	}
	public List<GameRecord> getGames(){
		return this.games;}
	/**
	 * 游戏。
	 * 
	 * @param position 位号
	 * @return GameRecord
	 */
	private GameRecord gameAt(int position)
	{
		// A missing list or an out-of-range position gives null rather than throwing.
		return (games != null && position >= 0 && position < games.size()) ? games.get(position) : null;
	}
	/**
	 * 游戏总数。
	 */
	public int getCount(){
		return null!=games?games.size():0;
	}
	/**
	 * 创建添加游戏单元。
	 * 
	 * @return LauncherCell
	 */
	public LauncherCell createAddCell()
	{
		AddGameCell cell = new AddGameCell(launcherView);
		cell.bind(displayOptions, imageLoader);
		return cell;
	}
	
	/**
	 * 创建屏幕单元。
	 * 
	 * @return LauncherCell
	 */
	public LauncherCell createGameCell(int position)
	{
		GameCell cell = new GameCell(launcherView);
		// The check bitmaps are the ones decoded in attach and are shared by every game cell.
		cell.bind(gameAt(position), displayOptions, imageLoader,checkedBitmap,uncheckedBitmap);
		return cell;
	}
	
	
	/**
	 * 附着到启动器视图。
	 * 
	 * @param launcherView 启动器视图
	 */
	public void attach(LauncherView launcherView)
	{
		this.launcherView = launcherView;
		Resources r = launcherView.getContext().getResources();
		BitmapFactory.Options opts = new BitmapFactory.Options();
	    // With a target density set, decodeResource scales each checkbox image from its resource
	    // density toward 720 dpi. The result is then stretched into each cell's check rectangle
	    // when drawn.
	    opts.inTargetDensity=720;
	    //按目标密度解码选中/未选中图标
		 checkedBitmap = BitmapFactory.decodeResource(r,R.drawable.ic_checkbox1_hl,opts);
		 uncheckedBitmap= BitmapFactory.decodeResource(r,R.drawable.ic_checkbox1,opts);
	}
	
	/**
	 * 构造器。
	 */
	public LauncherAdapter()
	{
		imageLoader =com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// One loader singleton and one options object, built from a colour and a 10 dp radius,
		// serve every game cell this adapter creates.
		displayOptions = ImageLoaderHelper.stubImageRadiusOptions(0xffffffff,ViewUtils.dp2px(10.0F));
	}
	
}
