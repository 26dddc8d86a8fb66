package org.galdara.cg.xutils.exception;

/**
 * A failed database operation; wraps the SQLite error as its cause.
 */
public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) {
		super(message);
	}

	public DbException(Throwable cause) {
		super(cause);
	}
}
