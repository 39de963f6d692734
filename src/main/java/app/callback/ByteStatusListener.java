package app.callback;

public interface ByteStatusListener {
    void onByteStatus(int status);
}
