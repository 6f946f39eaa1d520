/*
 * Builds a Comparator for str_county that applies the given sort keys in order and returns the
 * first non-zero comparison.
 */
package com.fenmedor.wallpapers.hd.function;

import com.fenmedor.wallpapers.hd.classes.str_county;

import java.util.Comparator;

public class SortCountries {

	public static Comparator<str_county> getComparator(SortParameter... sortParameters)
	{
		return new TableComparator(sortParameters);
	}

	private static class TableComparator implements Comparator<str_county>
	{
		private SortParameter[] parameters;

		private TableComparator(SortParameter[] parameters)
		{
			this.parameters = parameters;
		}

		public int compare(str_county o1, str_county o2)
		{
			for (SortParameter parameter: parameters)
			{
				int result;
				switch (parameter)
				{
					case ID_NAME:
						// String.compareTo orders by UTF-16 code unit, so uppercase names sort
						// before lowercase ones.
						result = o1.getName().compareTo(o2.getName());
						if (result != 0) { return result; }
						break;


				}
			}
		// Reached when every key ties or when no keys were given.
		return 0;
		}
	}

	public enum SortParameter
	{
		ID_NAME
	}

}
