/*
 * Receives the list of beans built when an asynchronous DAO query finishes.
 */
package com.beldavio.android.provider.dao;

import java.util.List;

public interface IAsynQueryCallback<T> {
	public void onQueryComplete(List<T> list);
}
