/*
 * Runnable that reruns the activity's connection steps: prepareConnection, connectToTarget with
 * the scanned code's endpoints, then connectToNsdHost; outerActivity and its qrCode must be set
 * first.
 */
package com.bridato.syncdrive.android.ui.p2p.activities;

class NsdReconnectTask implements Runnable {
   MCTNsdQRCodeScanning outerActivity;

   @Override
   public void run() {
      this.outerActivity.prepareConnection();
      this.outerActivity.connectToTarget(this.outerActivity.qrCode.getPeerName(), this.outerActivity.qrCode.getPort(), this.outerActivity.qrCode.getEndpoints(), this.outerActivity.qrCode.getPrimaryEndpoint());
      this.outerActivity.connectToNsdHost();
   }
}
