package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the place data behind Baidu's search services (which can't be had here): the small
 * place table stubs/places.tsv, read once from the working directory (the project root). Columns,
 * tab separated, after a header line (lines starting with # are comments): name, city, address,
 * lat, lon. The district is the address up to its first 区 or 县.
 */
public class Places {
	public static final String FILE = "stubs/places.tsv";

	public static class Place {
		public final String name, city, address, district;
		public final LatLng location;

		Place(String name, String city, String address, LatLng location) {
			this.name = name;
			this.city = city;
			this.address = address;
			this.location = location;
			int d = address.indexOf('区');
			if (d < 0) d = address.indexOf('县');
			district = d < 0 ? "" : address.substring(0, d + 1);
		}

		/** True when the place lies in the city named: null, empty and 中国 mean anywhere; a name or address that holds the city's name counts too. */
		public boolean inCity(String where) {
			return where == null || where.length() == 0 || where.equals("中国")
					|| city.contains(where) || where.contains(city.replace("市", ""));
		}

		/** True when the keyword is part of the name or address, or holds the name (as city + district + name does). */
		public boolean matches(String keyword) {
			return keyword != null && keyword.length() > 0
					&& (name.contains(keyword) || address.contains(keyword) || keyword.contains(name));
		}

		public PoiInfo toPoiInfo() {
			PoiInfo p = new PoiInfo();
			p.name = name;
			p.city = city;
			p.address = address;
			p.location = location;
			return p;
		}
	}

	private static List<Place> places;

	public static synchronized List<Place> all() {
		if (places == null) {
			List<Place> list = new ArrayList<Place>();
			File f = new File(FILE);
			if (f.exists()) {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"))) {
					boolean header = true;
					for (String line; (line = in.readLine()) != null;) {
						if (line.trim().length() == 0 || line.startsWith("#")) continue;
						if (header) {
							header = false;
							continue;
						}
						String[] c = line.split("\t");
						list.add(new Place(c[0], c[1], c[2], new LatLng(Double.parseDouble(c[3]), Double.parseDouble(c[4]))));
					}
				} catch (IOException e) {
					throw new IllegalStateException("cannot read " + f.getAbsolutePath(), e);
				}
			}
			places = Collections.unmodifiableList(list);
		}
		return places;
	}

	/** The place nearest to the point, or null when the table is empty. */
	public static Place nearest(LatLng p) {
		Place best = null;
		double min = Double.MAX_VALUE;
		for (Place pl : all()) {
			double d = DistanceUtil.getDistance(p, pl.location);
			if (d < min) {
				min = d;
				best = pl;
			}
		}
		return best;
	}
}
