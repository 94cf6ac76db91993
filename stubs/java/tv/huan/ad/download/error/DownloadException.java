// Stand-in for the Huan ad SDK's DownloadException (tv.huan.ad.download.error), which the first
// commit lacks: a failed material download, its message being the reason code.
package tv.huan.ad.download.error;

public class DownloadException extends Exception {

	public DownloadException(String message) {
		super(message);
	}
}
