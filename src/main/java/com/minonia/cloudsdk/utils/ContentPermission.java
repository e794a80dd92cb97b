package com.minonia.cloudsdk.utils;

import com.minonia.util.Log;

import java.io.Serializable;

public class ContentPermission  implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String LOG_TAG = "gui.description.dto.ContentPermission";
	private Permission mPermission = Permission.NONE;
	private Detail mDetail = Detail.NONE;

	public enum Permission {
		NONE, SHARE, VIEW, BLOCK
	}

	public enum Detail {
		NONE, PENDING, COPYRIGHT, VIRUS
	}

	public ContentPermission() {
	}

	public void describe(Log logger) {
		logger.d(LOG_TAG, "ContentPermission[", mPermission, mDetail);
	}

	public ContentPermission(Permission permission, Detail detail) {
		this.mPermission = permission;
		this.mDetail = detail;
	}

	/**
	 * Null or an unknown name leaves the previous value in place, because the exception is
	 * swallowed; valueOf is case-sensitive, so "share" does not match SHARE.
	 */
	public void setPermission(String permission) {
		if (permission != null) {
			try {
				mPermission = Permission.valueOf(permission);
			} catch (Exception e) {
			}
		}
	}

	public void setDetail(String detail) {
		if (detail != null) {
			try {
				mDetail = Detail.valueOf(detail);
			} catch (Exception e) {
			}
		}
	}

	public boolean isVirus() {
		return mDetail.equals(Detail.VIRUS);
	}

	public boolean isCopyrigthed() {
		return mPermission.equals(Permission.VIEW)
				&& mDetail.equals(Detail.COPYRIGHT);
	}

	public boolean isShareForbidden() {
		// Every permission except SHARE counts as forbidden, NONE included.
		return !mPermission.equals(Permission.SHARE);
	}

	public boolean isBlockPending() {
		return mPermission.equals(Permission.BLOCK)
				&& mDetail.equals(Detail.PENDING);
	}

	public boolean isPending() {
		return mDetail.equals(Detail.PENDING);
	}

}
