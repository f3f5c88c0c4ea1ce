/*
 * Clamps and range-tests numbers whose two bounds may come in either order. Each method first
 * sorts left and right into min and max with compareTo, then compares target against both through
 * raw Comparable casts.
 */
package cn.dallevan.base.utils;

public class MathUtil {

	/**
	 * to check the target whether lays among the range bound by left value and right value,
	 * aka. (bound.min <= target <= bound.max)
	*/
	public static <T extends Number> boolean isBoundIn(T left, T target, T right) {
		Check.d(left != null && right != null);
		Check.d(target != null);
		Comparable min, max;
		if (Comparable.class.isAssignableFrom(left.getClass())) {
			// Sorting the bounds lets callers pass them in either order.
			if (((Comparable) left).compareTo(right) == -1) {
				min = (Comparable) left;
				max = (Comparable) right;
			}
			else {
				min = (Comparable) right;
				max = (Comparable) left;
			}
			return min.compareTo(target) <= 0 && ((Comparable) target).compareTo(max) <= 0;
		}
		else {
			Check.d(false, "Invalid argument type:"+left.getClass());
		}
		return false;
	}
	
	public static <T extends Number> T boundIn(T left, T target, T right) {
		Check.d(left != null && right != null);
		Check.d(target != null);
		Comparable min, max;
		if (Comparable.class.isAssignableFrom(left.getClass())) {
			if (((Comparable) left).compareTo(right) == -1) { // left is less than right
				min = (Comparable) left;
				max = (Comparable) right;
			}
			else {
				min = (Comparable) right;
				max = (Comparable) left;
			}
			
			// Example with bounds 1 and 10: target -3 gives 1, 15 gives 10, and 4 comes back
			// unchanged.
			if (((Comparable) target).compareTo(min) <= 0) {
				return (T) min;
			}
			
			if (max.compareTo(target) <= 0) {
				return (T) max;
			}
			
			return target;
		}
		else {
			Check.d(false, "Invalid argument type:"+left.getClass());
		}
		
		return target;
	}
}
