/*
 * Callback contract through which a calendar transfer reports its state codes, the expected size,
 * byte counts in each direction, and failures as codes, exceptions or errors.
 */
package org.kc.and.ical;

/**
 * Receives the state, progress and errors of reading or writing a calendar stream.
 */
public interface ICalendarStreamListener {

	/** a state of Connections (STATE_...) */
	void OnStatusChange(int status);

	/** the number of bytes that can be read */
	void OnAvaliableSet(int avaliableBytes);

	void OnReadBytesChange(int readBytes);

	void OnSendBytesChange(int sendBytes);

	/** an error code of Connections (ERROR_...) */
	void OnSetErrorCode(int errorCode);

	void OnException(Exception e);

	void OnError(Error e);
}
