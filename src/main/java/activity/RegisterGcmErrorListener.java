package activity;

final class RegisterGcmErrorListener implements com.android.volley.Response.ErrorListener {
    private final AtividadePrincipal activity;

    RegisterGcmErrorListener(AtividadePrincipal activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {}
}
