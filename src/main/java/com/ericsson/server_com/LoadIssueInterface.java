/*
 * Callback that the activity handed to ServerCommunication implements, so it hears when the
 * background issue load finishes.
 */
package com.ericsson.server_com;

public interface LoadIssueInterface {
	void finishLoadIssue();
}
