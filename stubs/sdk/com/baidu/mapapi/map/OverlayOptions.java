// Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map), which no registry serves.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
