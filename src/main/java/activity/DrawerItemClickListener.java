package activity;

import android.view.View;
import android.widget.AdapterView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

final class DrawerItemClickListener implements Drawer.OnDrawerItemClickListener {
	private final AtividadePrincipal activity;

	DrawerItemClickListener(AtividadePrincipal activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemClick(AdapterView<?> parent, View view, int position, long id, IDrawerItem drawerItem) {
		activity.showFragment(position);
		return false;
	}
}
