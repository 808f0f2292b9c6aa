/*
 * Keeps one socket to a server for the Sip window. connect must come first, as it sets parent and
 * S; start() then runs run on its own thread, passing each received byte to parent.writeOut until
 * the stream ends or fails, and then calls parent.showServerDialog. sendOut writes on the same
 * socket while run reads.
 */
package com.quavodor.sip;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The socket to the chosen server: run() feeds what arrives to the output area, sendOut sends the
 * commands.
 */
public class Connector extends Thread {
    Socket S=null;
    Sip parent=null;

    // An empty result means connected; any other result is the reason, also shown in the output area.
    public String connect(Sip parent, String host, int port)
    {
        this.parent=parent;
        try{
          S=new Socket(host,port);
          return "";
        }catch(Exception e)
        {
          String reason="Cannot connect to "+host+" "+port+": "+e;
          parent.writeOut(reason+"\n");
          return reason;
        }
    }

    public void run()
    {
        try{
          InputStream I=S.getInputStream();
          int c;
          // Each byte is passed on as one char, with no charset decoding.
          while((c=I.read())!=-1)
             parent.writeOut((char)c);
        }catch(IOException e)
        {
        }
        // The connection is gone; the server dialog comes back so another can be opened.
        parent.showServerDialog();
    }

    public void sendOut(String text)
    {
        // S stays null until connect succeeds, so text sent before that is dropped.
        if(S==null)
          return;
        try{
          OutputStream O=S.getOutputStream();
          // "look" goes out as the six bytes look\r\n, encoded with the platform default charset.
          O.write((text+"\r\n").getBytes());
          O.flush();
        }catch(IOException e)
        {
          e.printStackTrace();
        }
    }

    public void disconnect()
    {
        try{
          if(S!=null)
            S.close();
        }catch(IOException e)
        {
        }
    }
}
