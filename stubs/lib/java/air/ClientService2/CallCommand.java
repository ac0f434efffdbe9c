// Stand-in for air.ClientService2.CallCommand (the lift alarm unit's call client): the two kinds
// of session the app opens, watching the car (monitor) or talking to it (call).
package air.ClientService2;

public class CallCommand {
    public static final String TYPE_MONITOR = "monitor";
    public static final String TYPE_CALL = "call";
}
