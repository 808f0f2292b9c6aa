// Stand-in for the telnet-style line server that Sip talks to, which is not on these machines.
// Start it with `java stubs/EchoServer.java PORT`: it listens on loopback, sends each line a
// client sends back to that client, and closes that client's connection on the line "quit".
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EchoServer {
    public static void main(String[] args) throws Exception
    {
        ServerSocket server=new ServerSocket(Integer.parseInt(args[0]),50,InetAddress.getLoopbackAddress());
        while(true)
        {
            Socket client=server.accept();
            new Thread(() -> serve(client)).start();
        }
    }

    static void serve(Socket client)
    {
        try(Socket s=client){
            BufferedReader in=new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out=new PrintWriter(s.getOutputStream());
            String line;
            while((line=in.readLine())!=null&&!line.equals("quit"))
            {
                out.print(line+"\r\n");
                out.flush();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
