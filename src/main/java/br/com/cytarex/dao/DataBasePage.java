/*
 * Holds one page of entities together with the table's total count and the skip and limit that
 * produced it, exposing the rows read-only.
 */
package br.com.cytarex.dao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DataBasePage<T> {

	/**
	 * Filled once by the constructor with a copy of the passed elements, so later changes to the
	 * caller's list don't show here.
	 */
	private final List<T> entities = new ArrayList<>();
	private int tableCount;
	private int skip;
	private int limit;

	protected DataBasePage(List<T> entities, int count, int skip, int limit) {
		this.tableCount = count;
		this.skip = skip;
		this.limit = limit;
		this.entities.addAll(entities);
	}

	public Collection<T> getEntities() {
		return Collections.unmodifiableCollection(entities);
	}

	public int getTableCount() {
		return tableCount;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Counts the rows held in this page, not tableCount or limit.
	 */
	public int getPageCount() {
		return entities.size();
	}

	public T getByIndex(int index) {
		return entities.get(index);
	}

}
