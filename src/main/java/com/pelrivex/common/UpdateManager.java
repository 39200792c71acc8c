package com.pelrivex.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * 版本更新：知道CMS的新版本号和服务器的web端口后检查一次，新版本比本应用新时提示从web端口下载
 */
public class UpdateManager {

	/** 安装包在web服务器上的路径 */
	private static final String DOWNLOAD_PATH = "/download/app.apk";

	private Context mContext;
	private String newVersion;
	/** 0表示还不知道 */
	private int webPort;
	/** 已检查过的版本号，同一版本只提示一次 */
	private String checkedVersion;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

	/**
	 * 新版本号和web端口都已知时检查，每个版本号只检查一次（重连时不再提示）
	 */
	public void checkUpdate(String serverIp) {
		if (newVersion == null || newVersion.trim().length() == 0 || webPort == 0
				|| newVersion.equals(checkedVersion)) {
			return;
		}
		checkedVersion = newVersion;
		if (compareVersion(newVersion.trim(), getVersionName()) <= 0) {
			return;
		}
		final String url = String.format("http://%s:%d%s", serverIp, webPort, DOWNLOAD_PATH);
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle("版本更新");
		builder.setMessage("发现新版本" + newVersion.trim() + "，是否下载？");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private String getVersionName() {
		try {
			String name = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 按"."分段比较数字，缺少的段算0，非数字的段按文字比较
	 */
	private static int compareVersion(String v1, String v2) {
		String[] a = v1.split("\\.");
		String[] b = v2.split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			String x = i < a.length ? a[i].trim() : "0";
			String y = i < b.length ? b[i].trim() : "0";
			int c;
			try {
				c = Long.compare(Long.parseLong(x), Long.parseLong(y));
			} catch (NumberFormatException e) {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}
}
