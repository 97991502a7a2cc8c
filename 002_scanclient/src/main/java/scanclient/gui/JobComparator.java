/*
 * Orders jobs alphabetically by the text their toString methods return.
 */
package scanclient.gui;

import java.util.Comparator;

import scanclient.model.Job;

	class JobComparator implements Comparator<Job>
	{

		public JobComparator()
		{
		}

		@Override
		public int compare(Job o1, Job o2)
		{
			return o1.toString().compareTo(o2.toString());
		}
	}
