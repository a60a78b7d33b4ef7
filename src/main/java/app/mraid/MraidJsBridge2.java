/*
 * Bridges native ad code and an MRAID-style JavaScript API inside an AdWebView. When useMraid is
 * set, the constructor injects a script that defines a mraid object. That object keeps page-side
 * state and per-event listener lists, and forwards action calls to a native JavaScript interface.
 * Native setters build short mraid.* call strings and hand them to sendScript, which posts them as
 * Messages to this Handler; handleMessage passes each one to runScript, which loads it as a
 * javascript: URL. The video listener callbacks push playback data into the page through the same
 * queue.
 */
package app.mraid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import ad.logging.ErrorLogger;
import model.IVideoTracking;

/**
 * Extends Handler so that scripts posted from any thread run on one Looper thread. Implementing
 * VideoPlayerListener lets a video player report playback changes straight into the page.
 */
public class MraidJsBridge2 extends Handler implements VideoPlayerListener {

    /**
     * Read only by setState, which takes viewState from it on each call, so the page sees the
     * value current at call time, not at construction.
     */
    public MraidState state;
    /**
     * Target of every script. Both sendScript and runScript check it for null, so clearing this
     * public field turns later calls into no-ops.
     */
    public AdWebView webView;
    /**
     * Only the constructor decides on injection, and it tests the parameter, so changing this
     * field later has no effect in this class.
     */
    public boolean useMraid;

    /**
     * The implicit no-argument Handler constructor binds this instance to the Looper of the
     * constructing thread, so queued scripts run there. That thread therefore needs a Looper,
     * normally the UI thread, which is where WebView calls belong.
     */
    public MraidJsBridge2(MraidState state, AdWebView webView, boolean useMraid){
        this.state=state;
        this.webView=webView;
        this.useMraid=useMraid;

        // The injected page state starts at 'loading', not viewable, 'inline', with sizes and
        // positions zeroed and video time and duration at -1. addEventListener ignores a listener
        // already registered for that event, and after each addition it calls runTiltSensor
        // whenever a shake or tiltChange entry exists in the map. removeEventListener with no
        // listener clears the event, and the sensor is stopped once both lists are empty.
        // setState, setViewable, setIVideoTracking and setIVideoTimeUpdate notify only on a
        // change, while the fire* functions always notify. mraid.log defers each native log call
        // by 1000 ms.
        if(useMraid){
            // Defines the mraid object in the page; it forwards calls to the native ADFalconSDK interface
            String script = "var mraid = window.mraid = {};" +
                    " var console = {};" +
                    " console.log = function(log){ try{ ADFalconSDK.log('v', 'console.log: ' + log); }catch(e){ } };" +
                    " console.debug = function(log){ try{ ADFalconSDK.log('d', 'console.debug: ' + log); }catch(e){ } };" +
                    " console.info = function(log){ try{ ADFalconSDK.log('i', 'console.info: ' + log); }catch(e){ } };" +
                    " console.warn = function(log){ try{ ADFalconSDK.log('w', 'console.warn: ' + log); }catch(e){ } };" +
                    " console.error = function(log){ try{ ADFalconSDK.log('e', 'console.error: ' + log); }catch(e){ } };" +
                    " var ADFMraidEventKeyListenerVal = {};" +
                    " var ADFMraidSupports = {};" +
                    " var ADFMraidState = 'loading';" +
                    " var ADFMraidViewable = false;" +
                    " var ADFMraidPlacementType = 'inline';" +
                    " var ADFMraidIVideoTracking = 'none';" +
                    " var ADFMraidIVideoTimeUpdate = -1;" +
                    " var ADFMraidIVideoDuration = -1;" +
                    " var ADFMraidMaxSize = { width:0, height:0 };" +
                    " var ADFMraidScreenSize = { width:0, height:0 };" +
                    " var ADFMraidDefaultPosition = { x:0, y:0, width:0, height:0 };" +
                    " var ADFMraidCurrentPosition = { x:0, y:0, width:0, height:0 };" +
                    " var ADFMraidExpandProperties = { width:0, height:0, useCustomClose:false, isModal:true };" +
                    " var ADFMraidResizeProperties = { width:0, height:0, customClosePosition: 'top-right', offsetX:0, offsetY:0, allowOffscreen:false };" +
                    " var ADFMraidShakeProperties = { intensity : 0, interval : 0 };" +
                    " var ADFMraidOrientationProperties = { allowOrientationChange : true, forceOrientation : 'none' };" +
                    " var ADFTiltProperties = { x : 0, y : 0, z : 0 };" +
                    " mraid.log = function(fun, desc){ try{ setTimeout(function(){ ADFalconSDK.log('v', fun + ': ' + desc); }, 1000); }catch(e){ } };" +
                    " mraid.addEventListener = function(event, listener) { " +
                    "mraid.log('addEventListener', event);" +
                    "if(!ADFMraidEventKeyListenerVal[event]){ADFMraidEventKeyListenerVal[event] = [];}" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal[event].length; i++){ if(ADFMraidEventKeyListenerVal[event][i] == listener){ return; } }" +
                    "ADFMraidEventKeyListenerVal[event].push(listener);" +
                    "if(ADFMraidEventKeyListenerVal['shake'] || ADFMraidEventKeyListenerVal['tiltChange']){ ADFalconSDK.runTiltSensor(); }};" +
                    " mraid.removeEventListener = function(event, listener) { " +
                    "mraid.log('removeEventListener', event);" +
                    "if(!ADFMraidEventKeyListenerVal[event]){ return; } " +
                    "if(!listener){ ADFMraidEventKeyListenerVal[event] = []; } " +
                    "else{ var index = ADFMraidEventKeyListenerVal[event].indexOf(listener); if(index != -1){ ADFMraidEventKeyListenerVal[event].splice(index,1); } }" +
                    "if(!(ADFMraidEventKeyListenerVal['shake'] || []).length && !(ADFMraidEventKeyListenerVal['tiltChange'] || []).length){ ADFalconSDK.stopTiltSensor(); }};" +
                    " mraid.setState = function(state){ " +
                    "mraid.log('setState', state);" +
                    "if(ADFMraidState == state)return;" +
                    "ADFMraidState = state;" +
                    "if(!ADFMraidEventKeyListenerVal['stateChange'])return;" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal['stateChange'].length; i++)" +
                    "{ listener = ADFMraidEventKeyListenerVal['stateChange'][i]; listener(ADFMraidState); }};" +
                    " mraid.getState = function(){ " +
                    "mraid.log('getState', ADFMraidState);" +
                    "return ADFMraidState;};" +
                    " mraid.fireReadyEvent = function(){ " +
                    "mraid.log('fireReadyEvent', '');" +
                    "if(!ADFMraidEventKeyListenerVal['ready'])return;" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal['ready'].length; i++)" +
                    "{ listener = ADFMraidEventKeyListenerVal['ready'][i]; listener(); }};" +
                    " mraid.fireErrorEvent = function(message, action){ " +
                    "mraid.log('fireErrorEvent', action + ': ' + message);" +
                    "if(!ADFMraidEventKeyListenerVal['error'])return;" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal['error'].length; i++)" +
                    "{ listener = ADFMraidEventKeyListenerVal['error'][i]; listener(message, action); }};" +
                    " mraid.isViewable = function(){ " +
                    "mraid.log('isViewable', ADFMraidViewable);" +
                    "return ADFMraidViewable;};" +
                    " mraid.setViewable = function(viewable){ " +
                    "mraid.log('setViewable', viewable);" +
                    "if(ADFMraidViewable == viewable)return;" +
                    "ADFMraidViewable = viewable;" +
                    "if(!ADFMraidEventKeyListenerVal['viewableChange'])return;" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal['viewableChange'].length; i++)" +
                    "{ listener = ADFMraidEventKeyListenerVal['viewableChange'][i]; listener(viewable); }};" +
                    " mraid.fireSizeChangeEvent = function(width, height) { " +
                    "mraid.log('fireSizeChangeEvent', '(' + width + ',' + height + ')');" +
                    "if(!ADFMraidEventKeyListenerVal['sizeChange'])return;" +
                    "for(i = 0; i < ADFMraidEventKeyListenerVal['sizeChange'].length; i++)" +
                    "{ listener = ADFMraidEventKeyListenerVal['sizeChange'][i]; listener(width, height); }};" +
                    " mraid.setPlacementType = function(newPlacementType) { mraid.log('setPlacementType', newPlacementType); ADFMraidPlacementType = newPlacementType; };" +
                    " mraid.getPlacementType = function() { mraid.log('getPlacementType', ADFMraidPlacementType); return ADFMraidPlacementType; };" +
                    " mraid.setMaxSize = function(width, height) { mraid.log('setMaxSize', '(' + width + ',' + height + ')'); ADFMraidMaxSize.width = width; ADFMraidMaxSize.height = height; };" +
                    " mraid.getMaxSize = function() { mraid.log('getMaxSize', '(' + ADFMraidMaxSize.width + ',' + ADFMraidMaxSize.height + ')'); return ADFMraidMaxSize; };" +
                    " mraid.setDefaultPosition = function(x, y, width, height){ mraid.log('setDefaultPosition', '(' + width + ',' + height + ')');" +
                    " ADFMraidDefaultPosition.x = x; ADFMraidDefaultPosition.y = y; ADFMraidDefaultPosition.width = width; ADFMraidDefaultPosition.height = height; };" +
                    " mraid.getDefaultPosition = function(){ mraid.log('getDefaultPosition', '(' + ADFMraidDefaultPosition.width + ',' + ADFMraidDefaultPosition.height + ')');" +
                    " return ADFMraidDefaultPosition;};" +
                    " mraid.getScreenSize = function(){ mraid.log('getScreenSize', '(' + ADFMraidScreenSize.width + ',' + ADFMraidScreenSize.height + ')');" +
                    " return ADFMraidScreenSize;};" +
                    " mraid.setScreenSize = function(width, height) { mraid.log('setScreenSize', '(' + width + ',' + height + ')'); ADFMraidScreenSize.width = width; ADFMraidScreenSize.height = height; };" +
                    " mraid.setCurrentPosition = function(x, y, width, height){ mraid.log('setCurrentPosition', '(' + x + ',' + y + ',' + width + ',' + height + ')');" +
                    " ADFMraidCurrentPosition.x = x; ADFMraidCurrentPosition.y = y; ADFMraidCurrentPosition.width = width; ADFMraidCurrentPosition.height = height; };" +
                    " mraid.getCurrentPosition = function(){ mraid.log('getCurrentPosition', '(' + ADFMraidCurrentPosition.x + ',' + ADFMraidCurrentPosition.y + ',' +" +
                    " ADFMraidCurrentPosition.width + ',' + ADFMraidCurrentPosition.height + ')');" +
                    " return ADFMraidCurrentPosition;};" +
                    " mraid.setSupport = function(feature){ mraid.log('setSupport', feature); ADFMraidSupports[feature] = true;};" +
                    " mraid.supports = function(feature){ mraid.log('supports', feature); if(!ADFMraidSupports[feature]){ return false; } return ADFMraidSupports[feature]; };" +
                    " mraid.getVersion = function(){ mraid.log('getVersion', '2.0'); return '2.0'; };" +
                    " mraid.open = function(url){ mraid.log('open', url); ADFalconSDK.open(url);};" +
                    " mraid.expand = function(url){ mraid.log('expand', url); ADFalconSDK.expand(url);};" +
                    " mraid.setExpandProperties = function(properties) { var jsonString = '{'; if (properties['width'] !== undefined) { ADFMraidExpandProperties['width'] = properties['width'];" +
                    " jsonString+= 'width:' + ADFMraidExpandProperties['width'];}" +
                    " if (properties['height'] !== undefined) { ADFMraidExpandProperties['height'] = properties['height'];" +
                    " if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'height:' + ADFMraidExpandProperties['height']; }" +
                    " if (properties['useCustomClose'] !== undefined) { ADFMraidExpandProperties['useCustomClose'] = properties['useCustomClose'];" +
                    " if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'useCustomClose:' + ADFMraidExpandProperties['useCustomClose']; }" +
                    " if (properties['isModal'] !== undefined) { ADFMraidExpandProperties['isModal'] = properties['isModal'];" +
                    " if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'isModal:' + ADFMraidExpandProperties['isModal']; }" +
                    " jsonString+= '}';" +
                    " mraid.log('setExpandProperties', jsonString);" +
                    " ADFalconSDK.setExpandProperties(jsonString); };" +
                    " mraid.getExpandProperties = function() { mraid.log('getExpandProperties', ADFMraidExpandProperties); return ADFMraidExpandProperties; };" +
                    " mraid.createCalendarEvent = function(parameters){ json = '{description:\\\"' + parameters['description'] + '\\\",location:\\\"' + parameters['location'] +" +
                    " '\\\",start:\\\"' + parameters['start'] + '\\\",end:\\\"' + parameters['end'] + '\\\"}';" +
                    " mraid.log('createCalendarEvent', json); ADFalconSDK.createCalendarEvent(json); };" +
                    " mraid.playVideo = function(url){ mraid.log('playVideo', url); ADFalconSDK.playVideo(url);};" +
                    " mraid.storePicture = function(uri){ mraid.log('storePicture', uri); ADFalconSDK.storePicture(uri);};" +
                    " mraid.getOrientation = function(){ mraid.log('getOrientation', ''); return 0 };" +
                    " mraid.getSize = function(){ mraid.log('getSize', ''); return ADFMraidCurrentPosition; };" +
                    " mraid.resize = function(){ mraid.log('resize', ''); ADFalconSDK.resize(); };" +
                    " mraid.setResizeProperties = function(properties){ if (properties['width'] !== undefined){ ADFMraidResizeProperties.width = properties.width; }" +
                    " if (properties['height'] !== undefined){ ADFMraidResizeProperties.height = properties.height; }" +
                    " if (properties['customClosePosition'] !== undefined){ ADFMraidResizeProperties.customClosePosition = properties.customClosePosition; }" +
                    " if (properties['offsetX'] !== undefined){ ADFMraidResizeProperties.offsetX = properties.offsetX; }" +
                    " if (properties['offsetY'] !== undefined){ ADFMraidResizeProperties.offsetY = properties.offsetY; }" +
                    " if (properties['allowOffscreen'] !== undefined){ ADFMraidResizeProperties.allowOffscreen = properties.allowOffscreen; }" +
                    " var json = '{width:' + ADFMraidResizeProperties['width'] + ',height:' + ADFMraidResizeProperties['height'] +" +
                    " ',customClosePosition:\\\"' + ADFMraidResizeProperties['customClosePosition'] + '\\\",offsetX:' + ADFMraidResizeProperties['offsetX'] +" +
                    " ',offsetY:' + ADFMraidResizeProperties['offsetY'] + ',allowOffscreen:' + ADFMraidResizeProperties['allowOffscreen'] + '}';" +
                    " mraid.log('setResizeProperties', json); ADFalconSDK.setResizeProperties(json); };" +
                    " mraid.getResizeProperties = function(){ mraid.log('getResizeProperties', ''); return ADFMraidResizeProperties; };" +
                    " mraid.useCustomClose = function(useCustomClose){ mraid.log('useCustomClose', useCustomClose); var property = {" +
                    " useCustomClose : useCustomClose }; mraid.setExpandProperties(property); };" +
                    " mraid.getOrientationProperties = function(){ mraid.log('getOrientationProperties', ''); return ADFMraidOrientationProperties; };" +
                    " mraid.setOrientationProperties = function(properties){ if (properties['allowOrientationChange'] !== undefined){" +
                    " ADFMraidOrientationProperties.allowOrientationChange = properties.allowOrientationChange; } if (properties['forceOrientation'] !== undefined){" +
                    " ADFMraidOrientationProperties.forceOrientation = properties.forceOrientation; } " +
                    " var json = '{allowOrientationChange:' + ADFMraidOrientationProperties['allowOrientationChange'] + ',forceOrientation:\\\"' + ADFMraidOrientationProperties['forceOrientation'] + '\\\"}'; " +
                    " mraid.log('setOrientationProperties', json); ADFalconSDK.setOrientationProperties(json); };" +
                    " mraid.close = function(){ mraid.log('close', ''); ADFalconSDK.close(); };" +
                    " mraid.fireTiltEvent = function(x, y, z){ mraid.log('fireTiltEvent', 'x: ' + x + ', y: ' + y + ', z: ' + z);" +
                    " try{ ADFTiltProperties.x = x; ADFTiltProperties.y = y; ADFTiltProperties.z = z;" +
                    " if(!ADFMraidEventKeyListenerVal['tiltChange'])return;" +
                    " for(i = 0; i < ADFMraidEventKeyListenerVal['tiltChange'].length; i++)" +
                    " { listener = ADFMraidEventKeyListenerVal['tiltChange'][i]; listener(x, y, z); }" +
                    " }catch(e){ ADFalconSDK.stopTiltSensor(); console.error('fireTiltEvent: ' + e); } };" +
                    " mraid.getTilt = function(){ mraid.log('getTilt', ''); return ADFTiltProperties; };" +
                    " mraid.fireShakeEvent = function(){ mraid.log('fireShakeEvent',''); try{ if(!ADFMraidEventKeyListenerVal['shake'])return;" +
                    " for(i = 0; i < ADFMraidEventKeyListenerVal['shake'].length; i++)" +
                    " { listener = ADFMraidEventKeyListenerVal['shake'][i]; listener(); } }catch(e){ ADFalconSDK.stopTiltSensor(); console.error('fireShakeEvent: ' + e); } };" +
                    " mraid.setShakeProperties = function(properties){ ADFMraidShakeProperties = properties; };" +
                    " mraid.getShakeProperties = function(){ return ADFMraidShakeProperties; }; mraid.setIVideoTracking = function(tracking){ mraid.log('setIVideoTracking', tracking);" +
                    " if(ADFMraidIVideoTracking == tracking)return;" +
                    " ADFMraidIVideoTracking = tracking;" +
                    " if(!ADFMraidEventKeyListenerVal['ivideoTrackingChange'])return;" +
                    " for(i = 0; i < ADFMraidEventKeyListenerVal['ivideoTrackingChange'].length; i++)" +
                    " { listener = ADFMraidEventKeyListenerVal['ivideoTrackingChange'][i]; listener(ADFMraidIVideoTracking); } };" +
                    " mraid.getIVideoTracking = function(){ mraid.log('getIVideoTracking', ADFMraidIVideoTracking); return ADFMraidIVideoTracking; };" +
                    " mraid.setIVideoTimeUpdate = function(position){" +
                    " if(ADFMraidIVideoTimeUpdate == position)return;" +
                    " ADFMraidIVideoTimeUpdate = position;" +
                    " if(!ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'])return;" +
                    " for(i = 0; i < ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'].length; i++)" +
                    " { listener = ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'][i]; listener(ADFMraidIVideoTimeUpdate); } };" +
                    " mraid.getIVideoCurrentPosition = function(){ mraid.log('setIVideoTimeUpdate', ADFMraidIVideoTimeUpdate); return ADFMraidIVideoTimeUpdate; };" +
                    " mraid.playIVideo = function(url){ mraid.log('playIVideo', url); ADFalconSDK.playIVideo(url);};" +
                    " mraid.pauseIVideo = function(){ mraid.log('pauseIVideo', ''); ADFalconSDK.pauseIVideo();};" +
                    " mraid.resumeIVideo = function(){ mraid.log('resumeIVideo', ''); ADFalconSDK.resumeIVideo();};" +
                    " mraid.closeIVideo = function(){ mraid.log('closeIVideo', ''); ADFalconSDK.closeIVideo();};" +
                    " mraid.seekIVideo = function(toPosition){ mraid.log('seekIVideo', 'toPosition: ' + toPosition); ADFalconSDK.seekIVideo(toPosition);};" +
                    " mraid.muteIVideo = function(){ mraid.log('muteIVideo', ''); ADFalconSDK.muteIVideo();};" +
                    " mraid.unMuteIVideo = function(){ mraid.log('unMuteIVideo', ''); ADFalconSDK.unMuteIVideo();};" +
                    " mraid.setIVideoDuration = function(duration){ mraid.log('setIVideoDuration', duration); ADFMraidIVideoDuration = duration;};" +
                    " mraid.getIVideoDuration = function(){ mraid.log('getIVideoDuration', ADFMraidIVideoDuration); return ADFMraidIVideoDuration;};" +
                    " mraid.replayIVideo = function(){ mraid.log('replayIVideo', ''); ADFalconSDK.replayIVideo();};";
            // Property setters differ in what they send natively. setExpandProperties sends only
            // the keys given: for {width:320, useCustomClose:true} it adds width:320, skips
            // height, then appends a comma because the string is longer than '{', giving
            // '{width:320,useCustomClose:true}'. setResizeProperties and setOrientationProperties
            // merge and always send every field. useCustomClose goes through setExpandProperties.
            // Calling runScript directly hands the script to the WebView during construction,
            // ahead of anything later queued through sendScript.
            try{
                runScript(script);
            }catch(Exception e){
                // Any exception while loading is logged and swallowed, so the constructor still
                // returns a bridge whose setters keep queuing scripts.
                ErrorLogger.log(e, new StringBuilder("ADFMraidJSOutListener->init->"));
            }
        }
    }

    // Posts the script to this handler so it is evaluated on the handler's thread
    public final void sendScript(String function){
        // Null or empty scripts are dropped before any Message is taken from the pool. The script
        // travels in the Message's data Bundle under the key 'function', which handleMessage reads
        // back. Posting instead of calling runScript lets any thread call the setters while the
        // WebView is touched only on this handler's thread.
        if(function==null || function.length()==0)
            return;
        // When there is no WebView nothing is queued; runScript checks again at delivery because
        // the public field may change between posting and handling.
        if(webView!=null){
            // obtainMessage targets this Handler, so sendMessage delivers the script to
            // handleMessage in order with the other queued scripts.
            Message message = obtainMessage();
            message.getData().putString("function", function);
            sendMessage(message);
        }
    }

    /**
     * Loads the script at once on the calling thread as a javascript: URL, so the WebView
     * evaluates it in the current page; for example, 'mraid.close();' becomes
     * 'javascript:mraid.close();'. The early return also covers a Message that lacks the key.
     */
    public final void runScript(String function) {
        if(function==null || function.length()==0)
            return;
        // A local copy keeps the null check and the loadUrl call on the same reference, even if
        // the public field is reassigned between them.
        WebView webView = this.webView;
        if(webView!=null)
            webView.loadUrl("javascript:" + function);
    }

    /**
     * Sends viewState's toString trimmed and lowercased, so a value printing as ' Expanded '
     * becomes mraid.setState('expanded'). The page fires 'stateChange' listeners only if this
     * differs from its current state, which starts as 'loading'.
     */
    public void setState() {
        String state = this.state.viewState.toString();
        sendScript("mraid.setState('" + state.trim().toLowerCase() + "');");
    }

    /**
     * The feature name is placed in single quotes as given. The page records it as true, so
     * mraid.supports returns true for it and false for any name never sent.
     */
    public void setSupport(String feature) {
        sendScript("mraid.setSupport('" + feature + "');");
    }

    /**
     * Stores the size in the page for getScreenSize without firing any event; setScreenSize(1080,
     * 1920) sends 'mraid.setScreenSize(1080,1920);'.
     */
    public void setScreenSize(int w, int h) {
        sendScript("mraid.setScreenSize(" + w + "," + h + ");");
    }

    /**
     * Follows the same pattern for the value that mraid.getMaxSize returns, with the ints written
     * straight into the call.
     */
    public void setMaxSize(int w, int h) {
        sendScript("mraid.setMaxSize(" + w + "," + h + ");");
    }

    /**
     * The page keeps all four values in one object that both getCurrentPosition and getSize
     * return, and no listener is notified.
     */
    public void setCurrentPosition(int x, int y, int w, int h) {
        sendScript("mraid.setCurrentPosition(" + x + "," + y + "," + w + "," + h + ");");
    }

    /**
     * Stored for getDefaultPosition; the page's log line for this call shows only width and
     * height, though x and y are kept too.
     */
    public void setDefaultPosition(int x, int y, int w, int h) {
        sendScript("mraid.setDefaultPosition(" + x + "," + y + "," + w + "," + h + ");");
    }

    /**
     * Page listeners registered for 'error' are called with (message, action) in registration
     * order. Both strings are placed inside single quotes as given.
     */
    public void fireErrorEvent(String message, String action) {
        sendScript("mraid.fireErrorEvent('" + message + "', '" + action + "');");
    }

    /**
     * Unlike the setters, this only notifies 'sizeChange' listeners. The page stores nothing, so
     * getSize still returns the last current position.
     */
    public void fireSizeChangeEvent(int width, int height) {
        sendScript("mraid.fireSizeChangeEvent(" + width + "," + height + ");");
    }

    /**
     * Runs each posted script on this handler's thread. An exception is reported through AdLog by
     * its message only and does not stop later messages. The base Handler implementation called
     * afterwards does nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        Bundle bundle = msg.getData();
        try {
            String f = bundle.getString("function");
            runScript(f);
        } catch (Exception e) {
            AdLog.error(e.getMessage());
        }

        super.handleMessage(msg);
    }

    /**
     * Reports the play request to the page as an error event, with 'playIVideo' as the message and
     * the URL as the action, so 'error' listeners receive ('playIVideo', url).
     */
    @Override
    public void play(String url) {
        fireErrorEvent("playIVideo", url);
    }

    /**
     * The position becomes the page's video time, which starts at -1 and is returned by
     * getIVideoCurrentPosition. 'ivideoTimeUpdateChange' listeners fire only when it differs from
     * the stored value, so repeating a position is silent.
     */
    @Override
    public void seekTo(long position) {
        sendScript("mraid.setIVideoTimeUpdate(" + position + ");");
    }

    /**
     * The tracking value is config's toString in quotes. The page starts at 'none' and notifies
     * 'ivideoTrackingChange' listeners only on a change. A null config throws NullPointerException
     * here before anything is queued.
     */
    @Override
    public void setConfig(IVideoTracking config) {
        sendScript("mraid.setIVideoTracking('" + config.toString() + "');");
    }

    /**
     * The argument is sent as the page's video duration, which getIVideoDuration reads back and
     * which stays -1 until first set; no listener is notified.
     */
    @Override
    public void setPosition(long duration) {
        sendScript("mraid.setIVideoDuration(" + duration + ");");
    }
}
