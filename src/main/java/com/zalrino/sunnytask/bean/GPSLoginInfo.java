/*
 * School tree for real-name login, with four nested levels: each province holds cities, each city
 * districts, each district schools. Only the leaf SchoolInfo has an ID; higher levels carry names
 * alone.
 */
package com.zalrino.sunnytask.bean;

import java.util.ArrayList;

/**
 * 实名登录的学校树（Config.GetSchoolInfo 的 Data）：省 → 市 → 区 → 学校
 */
public class GPSLoginInfo {
	private ArrayList<ProvincesInfo> Provinces;

	public ArrayList<ProvincesInfo> getProvinces() {
		return Provinces;
	}

	public static class ProvincesInfo {
		private String ProvinceName;
		private ArrayList<CityInfo> Citys;

		public String getProvinceName() {
			return ProvinceName;
		}

		public ArrayList<CityInfo> getCitys() {
			return Citys;
		}
	}

	public static class CityInfo {
		private String CityName;
		private ArrayList<DistrictInfo> Districts;

		public String getCityName() {
			return CityName;
		}

		public ArrayList<DistrictInfo> getDistricts() {
			return Districts;
		}
	}

	public static class DistrictInfo {
		private String DistrictName;
		private ArrayList<SchoolInfo> Schools;

		public String getDistrictName() {
			return DistrictName;
		}

		public ArrayList<SchoolInfo> getSchools() {
			return Schools;
		}
	}

	public static class SchoolInfo {
		/**
		 * The only identifier in the tree; a selected school is known by this value.
		 */
		private String SchoolID;
		private String SchoolName;

		public String getSchoolID() {
			return SchoolID;
		}

		public String getSchoolName() {
			return SchoolName;
		}
	}
}
