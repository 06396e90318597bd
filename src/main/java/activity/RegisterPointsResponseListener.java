package activity;

final class RegisterPointsResponseListener implements com.android.volley.Response.Listener<String> {
    private final AtividadePrincipal activity;

    RegisterPointsResponseListener(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(String response) {}
}
