/*
 * Holds ints in an array of which only the first count slots are in use. Insertion and removal
 * shift the tail within that array, and elements past count are ignored. When the array is full,
 * its capacity grows by the fixed increment, or doubles when the increment is 0. Reads and writes
 * by index check only against the array's length, not against size().
 */
package com.hg.townsmen6.util;

/**
 * A growable list of ints, like java.util.Vector but without boxing.
 */
public final class Vectir {

	private int[] data;
	private int count;
	/** Growth step; 0 doubles the capacity. */
	private final int increment;

	public Vectir() {
		this(10, 0);
	}

	public Vectir(int capacity) {
		this(capacity, 0);
	}

	public Vectir(int capacity, int increment) {
		data = new int[capacity];
		this.increment = increment;
	}

	public int size() {
		return count;
	}

	public int elementAt(int index) {
		return data[index];
	}

	public int firstElement() {
		return data[0];
	}

	public void setElementAt(int value, int index) {
		data[index] = value;
	}

	public void addElement(int value) {
		insertElementAt(value, count);
	}

	/** Inserts value before the element at index (index == size() appends). */
	public void insertElementAt(int value, int index) {
		if (count == data.length) {
			// With increment 0, capacity 10 grows to 20; with increment 5 it grows to 15.
			// Math.max(count, 1) makes a capacity of 0 grow to 1.
			int[] grown = new int[count + (increment > 0 ? increment : Math.max(count, 1))];
			System.arraycopy(data, 0, grown, 0, count);
			data = grown;
		}
		// Moves the tail right by one. Appending at index == count copies nothing.
		System.arraycopy(data, index, data, index + 1, count - index);
		data[index] = value;
		count++;
	}

	public void removeElementAt(int index) {
		// count drops before the copy length is taken. Removing index 2 of 5 sets count to 4 and
		// moves the 2 elements at 3 and 4 down by one.
		System.arraycopy(data, index + 1, data, index, --count - index);
	}

	public void removeAllElements() {
		// Keeps the array, so the capacity stays as it was.
		count = 0;
	}
}
