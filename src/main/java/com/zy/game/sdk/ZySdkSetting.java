/*
 * Holds the settings the game passes to SdkManager.initSDK, and lets them be passed between
 * components as a Parcelable. SdkManager reads appid and appkey to allow login, copies debug into
 * SdkUrl.DEBUG, and uses lockFloatingCannelStatus to choose between its own floating window (1)
 * and the platform SDK's float view (2).
 */
package com.zy.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 管道sdk相关的配置
 */
public class ZySdkSetting implements Parcelable {
	/**
	 * orientation 横竖屏
	 */
	private int orientation;
	/**
	 * 用于控制悬浮框显示
	 */
	private int lockFloatingCannelStatus;
	/**
	 * 是否需要debug模式
	 */
	private boolean debug;
	/**
	 * 管道appid
	 */
	private String appid;
	/**
	 * 管道appkey
	 */
	private String appkey;
	/**
	 * Has no accessor here and is not written by writeToParcel.
	 */
	private String reserved;

	public int getOrientation() {
		return orientation;
	}

	/**
	 * 设置游戏方向 {@link ZyOrientation}
	 *
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * Read by SdkManager: 1 selects the built-in floating window and 2 selects the platform SDK's
	 * float view.
	 */
	public int getLockFloatingCannelStatus() {
		return lockFloatingCannelStatus;
	}

	/**
	 * 设置悬浮框状态
	 * @param lockFloatingCannelStatus 悬浮框状态
	 *
	 */
	public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
		this.lockFloatingCannelStatus = lockFloatingCannelStatus;
	}

	/**
	 * initSDK copies this into SdkUrl.DEBUG.
	 */
	public boolean isDEBUG() {
		return debug;
	}

	public void setDEBUG(boolean debug) {
		this.debug = debug;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read in createFromParcel must use the same order and types.
		dest.writeInt(this.orientation);
		dest.writeInt(this.lockFloatingCannelStatus);
		// The boolean is stored as one byte, 1 or 0, and read back as true for any non-zero byte.
		dest.writeByte(this.debug ? (byte) 1 : (byte) 0);
		dest.writeString(this.appid);
		dest.writeString(this.appkey);
	}

	/**
	 * Android's Parcelable mechanism finds this public static CREATOR field to rebuild instances
	 * from a Parcel.
	 */
	public static final Creator<ZySdkSetting> CREATOR = new Creator<ZySdkSetting>() {
		@Override
		public ZySdkSetting createFromParcel(Parcel source) {
			ZySdkSetting liulianSdkSetting = new ZySdkSetting();
			liulianSdkSetting.orientation = source.readInt();
			liulianSdkSetting.lockFloatingCannelStatus = source.readInt();
			liulianSdkSetting.debug = source.readByte() != 0;
			liulianSdkSetting.appid = source.readString();
			liulianSdkSetting.appkey = source.readString();
			// reserved comes back as null after a parcel round trip.
			return liulianSdkSetting;
		}

		@Override
		public ZySdkSetting[] newArray(int size) {
			// Required by Creator so that arrays of settings can be unparcelled.
			return new ZySdkSetting[size];
		}
	};
}
