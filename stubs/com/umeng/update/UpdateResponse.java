// Stand-in for the UMeng update SDK, which no registry serves: only the members this app calls.
// Describes a found update; the stand-in finds none, so none is ever made.
package com.umeng.update;

public class UpdateResponse {
}
