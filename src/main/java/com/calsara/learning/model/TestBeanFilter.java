/*
 * Pairs a list of TestBean rows with the Pagination settings that go with them.
 */
package com.calsara.learning.model;

import java.util.ArrayList;
import java.util.List;

public class TestBeanFilter {
	Pagination pagingParams;
	private List<TestBean> testBeans;

	public TestBeanFilter() {
	}

	public List<TestBean> getTestBean() {
		return testBeans;
	}

	public void setTestBean(List<TestBean> testBeans) {
		this.testBeans = testBeans;
	}

	public Pagination getPagingParams() {
		return pagingParams;
	}

	public void setPagingParams(Pagination pagingParams) {
		this.pagingParams = pagingParams;
	}

	/**
	 * The list is created on the first add, so getTestBean() returns null until this or
	 * setTestBean is called. A list passed to setTestBean is appended to in place.
	 */
	public void addTestBean(TestBean testBean) {
		if (testBeans == null)
			testBeans = new ArrayList<>();
		testBeans.add(testBean);
	}
}
