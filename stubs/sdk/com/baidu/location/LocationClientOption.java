// Stand-in for the Baidu Location SDK's LocationClientOption (com.baidu.location), which no registry serves.
// The stand-in's fix does not depend on the options, so they are accepted and not kept.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
