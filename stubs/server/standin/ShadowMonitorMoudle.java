package standin;

import com.fasterxml.jackson.databind.JsonNode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import hcvs.hcvca.bean.Device;
import hcvs.hcvsa.MonitorMoudle;

/** Stand-in for MonitorMoudle's natives: the device tree, channels, PTZ, talk and snapshots. */
@Implements(MonitorMoudle.class)
public class ShadowMonitorMoudle {

    @Implementation
    protected void RequestGetNodeInfo(int id, int type, int parentId) {
        Cms.get().requestNode(id, type);
    }

    @Implementation
    protected void RequestCMSOpenChannel(int unused, int window, int channelId, int stream, boolean openVideo) {
        Cms.get().openChannel(window, channelId, stream);
    }

    @Implementation
    protected void RequestCloseChannel(int channelId) {
        Cms.get().closeChannel(channelId);
    }

    @Implementation
    protected void RequestStartTalk(int deviceId, int unused) {
        Cms.get().startTalk(deviceId);
    }

    @Implementation
    protected void RequestStopTalk(int deviceId) {
        Cms.get().record("RequestStopTalk", deviceId);
    }

    @Implementation
    protected void SendPTZCommand(int channelId, int cmd, int value, int speed) {
        Cms.get().record("SendPTZCommand", channelId, cmd, value, speed);
    }

    /** Writes the open channel's current picture as a JPEG at the path, before returning. */
    @Implementation
    protected void SaveToBitmap(int unused, int channelId, int bitCount, String path) {
        Cms cms = Cms.get();
        cms.record("SaveToBitmap", channelId, path);
        if (!cms.openChannels.containsKey(channelId)) {
            return;
        }
        BufferedImage img = new BufferedImage(352, 288, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 90, 140));
        g.fillRect(0, 0, 352, 288);
        g.dispose();
        try {
            File f = new File(path);
            f.getParentFile().mkdirs();
            ImageIO.write(img, "jpg", f);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected Device FindDevice(int id) {
        JsonNode d = Cms.get().find("devices", "id", id);
        return d == null ? null : new Device(d.get("node").asInt(), d.get("type").asInt(), 0, id, 0, 0, 0, 0,
                d.get("lon").asDouble(), d.get("lat").asDouble(), false, d.get("name").asText());
    }
}
