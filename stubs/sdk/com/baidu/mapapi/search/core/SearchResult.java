// Stand-in for the Baidu Map SDK's SearchResult (com.baidu.mapapi.search.core), which no registry serves.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error;
}
